/*
 * Shows dialog 2 using only the item's title and description, after blanking the title, artist,
 * album and note fields. It follows the same steps as a null result in $17, except that
 * access$4700 runs before the fields are set rather than after showingTrackInfo.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_239e4d5f2b$18 implements Runnable {
    final Audioplayer_1592590857_239e4d5f2b owner;
    final AudioItem item;

    Audioplayer_1592590857_239e4d5f2b$18(final Audioplayer_1592590857_239e4d5f2b owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_239e4d5f2b.access$4500(this.owner);
        Audioplayer_1592590857_239e4d5f2b.access$4700(this.owner);
        this.owner.trackInfoItemTitle = this.item.title;
        this.owner.trackInfoTitle = "";
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoNote = "";
        this.owner.trackInfoDescription = this.item.description;
        Audioplayer_1592590857_239e4d5f2b.access$4300(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
