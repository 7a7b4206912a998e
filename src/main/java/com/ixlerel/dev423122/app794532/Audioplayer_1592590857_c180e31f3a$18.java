/*
 * Runnable that shows dialog 2 for one item with no metadata: artist, album, year and comment are
 * empty, and the title and location come from the item. Unlike the TrackInfoCallback, it calls
 * access$4700 before the fields are filled, not after showingTrackInfo is set.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c180e31f3a$18 implements Runnable {
    final Audioplayer_1592590857_c180e31f3a activity;
    final AudioItem val$item;

    Audioplayer_1592590857_c180e31f3a$18(Audioplayer_1592590857_c180e31f3a mainActivity, AudioItem audioItem) {
        this.activity = mainActivity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_c180e31f3a.access$4500(this.activity);
        Audioplayer_1592590857_c180e31f3a.access$4700(this.activity);
        this.activity.infoTitle = this.val$item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoLocation = this.val$item.location;
        Audioplayer_1592590857_c180e31f3a.access$4300(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
