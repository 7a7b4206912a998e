/*
 * Fallback that fills the outer object's track-info fields with only the item's title and
 * location, leaving the rest empty, then shows dialog 2 in place of dialog 3.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0d3b2edf72$18
implements Runnable {

    final Audioplayer_1592590857_0d3b2edf72 outer;

    final AudioItem item;

    Audioplayer_1592590857_0d3b2edf72$18(Audioplayer_1592590857_0d3b2edf72 audioplayer_1592590857_0d3b2edf72, AudioItem audioitem) {
        outer = audioplayer_1592590857_0d3b2edf72;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1592590857_0d3b2edf72.dismissTrackDialog(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoComment = "";
        outer.trackInfoLocation = item.location;
        Audioplayer_1592590857_0d3b2edf72.resetTrackFields(outer);
        // The ready flag is set after every field and before the refresh, the same order as the
        // TrackInfo callback.
        outer.trackInfoReady = true;
        Audioplayer_1592590857_0d3b2edf72.refreshTrackView(outer);
        outer.showDialog(2);
    }
}
