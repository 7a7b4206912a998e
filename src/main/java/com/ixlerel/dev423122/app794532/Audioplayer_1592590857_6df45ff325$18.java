/*
 * Runnable that removes dialog 3 and shows dialog 2 for one audio item with no track details: the
 * name and URL come from the item, and artist, title, album and description are blanked.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_6df45ff325$18 implements Runnable {
    final AudioItem val$audioItem;
    final Audioplayer_1592590857_6df45ff325 val$outer;

    Audioplayer_1592590857_6df45ff325$18(Audioplayer_1592590857_6df45ff325 audioplayer_1592590857_6df45ff325, AudioItem audioItem) {
        this.val$outer = audioplayer_1592590857_6df45ff325;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.val$outer.removeDialog(3);
        Audioplayer_1592590857_6df45ff325.access$4500(this.val$outer);
        // access$4700 runs here before any field is set or trackInfoShown becomes true, unlike the
        // callback in $17.
        Audioplayer_1592590857_6df45ff325.access$4700(this.val$outer);
        this.val$outer.trackInfoName = this.val$audioItem.name;
        this.val$outer.trackInfoArtist = "";
        this.val$outer.trackInfoTitle = "";
        this.val$outer.trackInfoAlbum = "";
        this.val$outer.trackInfoDescription = "";
        this.val$outer.trackInfoUrl = this.val$audioItem.url;
        Audioplayer_1592590857_6df45ff325.access$4300(this.val$outer);
        this.val$outer.trackInfoShown = true;
        this.val$outer.showDialog(2);
    }
}
