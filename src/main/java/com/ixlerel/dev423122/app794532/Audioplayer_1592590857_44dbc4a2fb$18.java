/*
 * Fills the player's trackInfo fields from one AudioItem alone, leaving artist, album, year and
 * Shoutcast blank, after removing dialog 3, then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_44dbc4a2fb$18 implements Runnable {
    final Audioplayer_1592590857_44dbc4a2fb audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_44dbc4a2fb$18(Audioplayer_1592590857_44dbc4a2fb audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Audioplayer_1592590857_44dbc4a2fb.access$4500(audioplayer);
        // Here access$4700 runs before the fields are filled, whereas the $17 callback calls it
        // after showingTrackInfo is set.
        Audioplayer_1592590857_44dbc4a2fb.access$4700(audioplayer);
        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        Audioplayer_1592590857_44dbc4a2fb.access$4300(audioplayer);
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }

}
