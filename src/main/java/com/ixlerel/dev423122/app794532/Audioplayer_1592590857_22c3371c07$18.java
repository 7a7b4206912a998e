/*
 * Runnable for one audio item that removes dialog 3, sets the activity's info title and URL from
 * the item, blanks artist, album, genre and comment, marks track info as requested and shows
 * dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_22c3371c07$18 implements Runnable {

    final Audioplayer_1592590857_22c3371c07 outer;
    final AudioItem item;

    Audioplayer_1592590857_22c3371c07$18(Audioplayer_1592590857_22c3371c07 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Unlike the track-info callback, access$4700 is called here before the info fields are
        // set.
        Audioplayer_1592590857_22c3371c07.access$4500(this.outer);
        Audioplayer_1592590857_22c3371c07.access$4700(this.outer);
        outer.infoTitle = this.item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoUrl = this.item.url;
        Audioplayer_1592590857_22c3371c07.access$4300(this.outer);
        outer.trackInfoRequested = true;
        outer.showDialog(2);
    }
}
