/*
 * Shows the track-info dialog for one audio item with only its title and description, leaving
 * artist, album, year and shoutcast empty. Unlike the TrackInfo callback, it resets the panel
 * before filling the fields; dialog 3 is removed first and dialog 2 is shown last.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_86c020aab6$18 implements Runnable {
    final Audioplayer_1592590857_86c020aab6 outer;
    final AudioItem audioItem;

    Audioplayer_1592590857_86c020aab6$18(Audioplayer_1592590857_86c020aab6 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.resetTrackInfoPanel();
        outer.trackInfoTitle = audioItem.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = audioItem.description;
        outer.updateTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
