/*
 * Handles track info for the captured item. It closes dialog 3 and fills the activity's info
 * fields from the TrackInfo. It then sets infoDialogShown and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c692c5c84c$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_c692c5c84c activity;
    final AudioItem item;

    Audioplayer_1592590857_c692c5c84c$17(final Audioplayer_1592590857_c692c5c84c activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_c692c5c84c.access$4500(this.activity);
        this.activity.itemTitle = this.item.title;
        // A null TrackInfo still opens the dialog, with title, artist and album set to empty
        // strings.
        if (trackInfo != null) {
            this.activity.infoTitle = trackInfo.title;
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
        }
        else {
            this.activity.infoTitle = "";
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
        }
        // The comment is cleared on both paths, whatever the TrackInfo holds.
        this.activity.infoComment = "";
        this.activity.itemPath = this.item.path;
        Audioplayer_1592590857_c692c5c84c.access$4300(this.activity);
        // The flag is set before access$4700 and showDialog(2) are called.
        this.activity.infoDialogShown = true;
        Audioplayer_1592590857_c692c5c84c.access$4700(this.activity);
        this.activity.showDialog(2);
    }
}
