/*
 * Runnable that completes the track-info flow for one item without metadata, following the same
 * steps as the callback in $17 but always using empty strings for artist, album, genre and lyrics
 * URL.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e9236f948a$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1592590857_e9236f948a activity;

    Audioplayer_1592590857_e9236f948a$18(Audioplayer_1592590857_e9236f948a activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_e9236f948a.resetTrackInfo(this.activity);
        this.activity.itemTitle = this.item.title;
        this.activity.artist = "";
        this.activity.album = "";
        this.activity.genre = "";
        this.activity.lyricsUrl = "";
        this.activity.itemPath = this.item.path;
        Audioplayer_1592590857_e9236f948a.updateTrackDisplay(this.activity);
        // As in the callback, trackInfoReady is set between the display update and the view
        // refresh, and dialog 2 opens last.
        this.activity.trackInfoReady = true;
        Audioplayer_1592590857_e9236f948a.refreshTrackViews(this.activity);
        this.activity.showDialog(2);
    }
}
