/*
 * Fallback that shows dialog 2 for one item with only its title and description. Artist, album,
 * year, and shoutcast are blanked. It removes dialog 3 and calls access$4500 and access$4700
 * before filling the fields, then runs access$4300 and sets showingTrackInfo before showing the
 * dialog.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7f59909fb5$18 implements Runnable {
    final Audioplayer_1592590857_7f59909fb5 outer;
    final AudioItem item;

    Audioplayer_1592590857_7f59909fb5$18(Audioplayer_1592590857_7f59909fb5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1592590857_7f59909fb5.access$4500(this.outer);
        Audioplayer_1592590857_7f59909fb5.access$4700(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Audioplayer_1592590857_7f59909fb5.access$4300(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
