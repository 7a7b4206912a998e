/*
 * Handles a track-info lookup for one AudioItem: it closes dialog 3, fills the outer class's
 * track-info fields and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_9b65f92b71$17 implements TrackInfoCallback {

    final Audioplayer_1592590857_9b65f92b71 outer;
    final AudioItem item;

    Audioplayer_1592590857_9b65f92b71$17(Audioplayer_1592590857_9b65f92b71 this$0, AudioItem audioitem) {
        outer = this$0;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1592590857_9b65f92b71.access$4500(outer);
        outer.trackInfoSource = item.source;
        // A null result still opens the dialog, with the title, artist and album blank; the source
        // and description always come from the item.
        if (trackInfo != null) {
            outer.trackInfoTitle = trackInfo.title;
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
        } else {
            outer.trackInfoTitle = "";
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
        }
        outer.trackInfoDetails = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1592590857_9b65f92b71.access$4300(outer);
        // The flag is set before access$4700 runs and before dialog 2 opens.
        outer.showingTrackInfo = true;
        Audioplayer_1592590857_9b65f92b71.access$4700(outer);
        outer.showDialog(2);
    }
}
