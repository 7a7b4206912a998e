/*
 * Callback that fills the outer object's track-info fields from a TrackInfo for one AudioItem,
 * then removes dialog 3 and shows dialog 2. Title and location always come from the item, and
 * artist, album and genre from the TrackInfo.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0d3b2edf72$17
implements TrackInfoCallback {

    final Audioplayer_1592590857_0d3b2edf72 outer;

    final AudioItem item;

    Audioplayer_1592590857_0d3b2edf72$17(Audioplayer_1592590857_0d3b2edf72 audioplayer_1592590857_0d3b2edf72, AudioItem audioitem) {
        outer = audioplayer_1592590857_0d3b2edf72;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1592590857_0d3b2edf72.dismissTrackDialog(outer);
        outer.trackInfoTitle = item.title;
        // A null TrackInfo leaves artist, album and genre as empty strings, so only title and
        // location carry data.
        if (trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoGenre = trackinfo.genre;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        outer.trackInfoComment = "";
        outer.trackInfoLocation = item.location;
        Audioplayer_1592590857_0d3b2edf72.resetTrackFields(outer);
        // Every field is set before the ready flag and the refresh, so the view reads complete
        // values.
        outer.trackInfoReady = true;
        Audioplayer_1592590857_0d3b2edf72.refreshTrackView(outer);
        outer.showDialog(2);
    }
}
