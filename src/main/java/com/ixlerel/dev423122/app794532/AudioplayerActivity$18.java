/*
 * Shows the track info dialog for one AudioItem when no metadata was fetched. It closes dialog 3,
 * resets the fields and keeps only the item's title and path, leaving artist, album, genre and
 * comment empty. It then refreshes the view, marks the info ready and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem audioItem;

    AudioplayerActivity$18(AudioplayerActivity outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(outer);
        outer.trackTitle = audioItem.title;
        outer.artist = "";
        outer.album = "";
        outer.genre = "";
        outer.comment = "";
        outer.trackPath = audioItem.path;

        AudioplayerActivity.refreshTrackView(outer);
        outer.infoReady = true;
        AudioplayerActivity.prepareInfoDialog(outer);
        outer.showDialog(2);
    }
}
