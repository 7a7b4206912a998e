/*
 * Shows dialog 2 without metadata. It removes dialog 3, calls access$4500 and access$4700, takes
 * the title and description from the item and blanks the other text fields. It then calls
 * access$4300 and marks info as requested.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bbc84baedd$18 implements Runnable {
    final Audioplayer_1592590857_bbc84baedd owner;
    final AudioItem item;

    Audioplayer_1592590857_bbc84baedd$18(Audioplayer_1592590857_bbc84baedd owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_bbc84baedd.access$4500(this.owner);
        // Unlike the info callback, access$4700 runs here before the track fields are set.
        Audioplayer_1592590857_bbc84baedd.access$4700(this.owner);
        this.owner.trackTitle = this.item.title;
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackGenre = "";
        this.owner.trackComment = "";
        this.owner.trackDescription = this.item.description;
        Audioplayer_1592590857_bbc84baedd.access$4300(this.owner);
        this.owner.trackInfoRequested = true;
        this.owner.showDialog(2);
    }
}
