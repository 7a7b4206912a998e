/*
 * Shows dialog 2 for one item with only its name and path set, taking the same steps the TrackInfo
 * callback takes on a null result.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7dce532238$18 implements Runnable {
    final Audioplayer_1592590857_7dce532238 activity;
    final AudioItem item;

    Audioplayer_1592590857_7dce532238$18(Audioplayer_1592590857_7dce532238 audioplayer_1592590857_7dce532238, AudioItem audioItem) {
        this.activity = audioplayer_1592590857_7dce532238;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_7dce532238.clearTrackInfo(this.activity);
        this.activity.itemName = this.item.name;
        // With no result to read, title, artist, album and extra are always blank here.
        this.activity.infoTitle = "";
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoExtra = "";
        this.activity.itemPath = this.item.path;
        Audioplayer_1592590857_7dce532238.resetFields(this.activity);
        this.activity.infoReady = true;
        Audioplayer_1592590857_7dce532238.updateView(this.activity);
        this.activity.showDialog(2);
    }
}
