/*
 * Callback that, once track info arrives, closes dialog 3, resets the activity's track info, fills
 * its title, path and metadata fields from the item and the result, then refreshes the display and
 * opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e9236f948a$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1592590857_e9236f948a activity;

    Audioplayer_1592590857_e9236f948a$17(Audioplayer_1592590857_e9236f948a activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);

        Audioplayer_1592590857_e9236f948a.resetTrackInfo(this.activity);

        activity.itemTitle = this.item.title;
        // A null TrackInfo still completes the flow, with empty artist, album and genre instead of
        // values.
        if (trackInfo != null) {
            activity.artist = trackInfo.artist;
            activity.album = trackInfo.album;
            activity.genre = trackInfo.genre;
        }
        else {
            activity.artist = "";
            activity.album = "";
            activity.genre = "";
        }
        activity.lyricsUrl = "";
        activity.itemPath = this.item.path;
        // All fields are assigned before the display update; trackInfoReady is set after that
        // update and before the views refresh.
        Audioplayer_1592590857_e9236f948a.updateTrackDisplay(activity);
        activity.trackInfoReady = true;
        Audioplayer_1592590857_e9236f948a.refreshTrackViews(this.activity);
        activity.showDialog(2);
    }
}
