/*
 * A Runnable that shows dialog 2 for an audio item without looked-up details. It takes the title
 * and location from the item and blanks artist, album, genre and comment, so the dialog holds
 * nothing from a previous track.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bacd5430b7$18
implements Runnable {
    final AudioItem audioItem;
    final Audioplayer_1592590857_bacd5430b7 outer;

    Audioplayer_1592590857_bacd5430b7$18(Audioplayer_1592590857_bacd5430b7 player, AudioItem item) {
        this.outer = player;
        this.audioItem = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1592590857_bacd5430b7.access$4500(this.outer);
        Audioplayer_1592590857_bacd5430b7.access$4700(this.outer);
        this.outer.trackTitle = this.audioItem.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackGenre = "";
        this.outer.trackComment = "";
        this.outer.trackLocation = this.audioItem.location;
        Audioplayer_1592590857_bacd5430b7.access$4300(this.outer);
        this.outer.showTrackInfo = true;
        this.outer.showDialog(2);
    }
}
