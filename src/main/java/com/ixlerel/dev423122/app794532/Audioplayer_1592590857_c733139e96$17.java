/*
 * When track info arrives for an item, removes dialog 3 and the progress dialog, then fills the
 * activity's track-info fields. Artist, album and year come from the result, or are empty strings
 * when it is null. Title and description always come from the item, and shoutcast is cleared. It
 * then returns to the previous dialog, marks showingTrackInfo, resets the playlist selection and
 * shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c733139e96$17 implements TrackInfoCallback {

    Audioplayer_1592590857_c733139e96$17(Audioplayer_1592590857_c733139e96 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        outer.stopProgressDialog();
        outer.trackInfoTitle = item.title;
        if(trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.previousDialog();
        outer.showingTrackInfo = true;
        outer.resetPlaylistSelection();
        outer.showDialog(2);
    }

    final Audioplayer_1592590857_c733139e96 outer;
    final AudioItem item;
}
