/*
 * Runnable that shows track details for an item from its title and URL only. It blanks the artist,
 * album, year and comment fields on outer, removes dialog 3 and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class ShowTrackRunnable implements Runnable {
    final Audioplayer_1592590857_27b64f33c5 outer;
    final AudioItem item;
    ShowTrackRunnable(Audioplayer_1592590857_27b64f33c5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);

        outer.clearProgress();
        outer.finishTrackInfoRequest();

        outer.trackTitle = this.item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackComment = "";
        outer.trackUrl = this.item.url;

        // The fields are filled before this call so that the refresh reads the new values.
        outer.refreshTrackInfo();

        outer.trackInfoShown = true;

        outer.showDialog(2);
    }
}
