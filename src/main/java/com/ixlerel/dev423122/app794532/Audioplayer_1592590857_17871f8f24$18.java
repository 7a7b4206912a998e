/*
 * Runnable that shows dialog 2 for an item without fetched details: after removing dialog 3 it
 * keeps only the item's title and path and clears artist, album, genre and comment.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_17871f8f24$18 implements Runnable {
    final Audioplayer_1592590857_17871f8f24 activity;
    final AudioItem audioItem;

    Audioplayer_1592590857_17871f8f24$18(Audioplayer_1592590857_17871f8f24 activity, AudioItem audioItem) {
        super();
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Audioplayer_1592590857_17871f8f24.access$4500(activity);
        // Unlike the TrackInfo callback, access$4700 runs here before the info fields are filled.
        Audioplayer_1592590857_17871f8f24.access$4700(activity);
        activity.infoTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoPath = audioItem.path;
        Audioplayer_1592590857_17871f8f24.access$4300(activity);
        activity.showTrackInfo = true;
        activity.showDialog(2);
    }
}
