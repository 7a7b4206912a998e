/*
 * Fills the activity's track detail fields for one item from a TrackInfo result, then removes
 * dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7dce532238$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_7dce532238 activity;
    final AudioItem item;

    Audioplayer_1592590857_7dce532238$17(Audioplayer_1592590857_7dce532238 audioplayer_1592590857_7dce532238, AudioItem audioItem) {
        this.activity = audioplayer_1592590857_7dce532238;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_7dce532238.clearTrackInfo(this.activity);
        this.activity.itemName = this.item.name;
        // A null result still leads to dialog 2, with title, artist and album set to empty
        // strings.
        if (trackInfo != null) {
            this.activity.infoTitle = trackInfo.title;
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
        } else {
            this.activity.infoTitle = "";
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoExtra = "";
        this.activity.itemPath = this.item.path;
        Audioplayer_1592590857_7dce532238.resetFields(this.activity);
        // Every field, infoExtra and itemPath included, is assigned before infoReady, updateView
        // and dialog 2, so all of them run with this item's values.
        this.activity.infoReady = true;
        Audioplayer_1592590857_7dce532238.updateView(this.activity);
        this.activity.showDialog(2);
    }
}
