/*
 * Handles fetched track info for one AudioItem. It closes dialog 3, resets the activity's track
 * fields and fills title and path from the item, then refreshes the view, marks the info ready and
 * opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioplayerActivity outer;
    final AudioItem audioItem;

    AudioplayerActivity$17(AudioplayerActivity outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        outer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(outer);
        outer.trackTitle = audioItem.title;
        // A null TrackInfo still opens the dialog, with artist, album and genre set to empty
        // strings.
        if (ti != null) {
            outer.artist = ti.artist;
            outer.album = ti.album;
            outer.genre = ti.genre;
        }
        else {
            outer.artist = "";
            outer.album = "";
            outer.genre = "";
        }
        outer.comment = "";
        outer.trackPath = audioItem.path;
        AudioplayerActivity.refreshTrackView(outer);
        outer.infoReady = true;
        AudioplayerActivity.prepareInfoDialog(outer);
        outer.showDialog(2);
    }
}
