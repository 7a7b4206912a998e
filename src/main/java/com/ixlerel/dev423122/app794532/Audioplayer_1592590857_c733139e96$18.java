/*
 * Shows dialog 2 for an item without any track info. Artist, album, year and shoutcast are set to
 * empty strings, while title and description come from the item. Unlike the track-info callback,
 * it resets the playlist selection before filling the fields.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c733139e96$18 implements Runnable {

    Audioplayer_1592590857_c733139e96$18(Audioplayer_1592590857_c733139e96 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.stopProgressDialog();
        outer.resetPlaylistSelection();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.previousDialog();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1592590857_c733139e96 outer;
    final AudioItem item;
}
