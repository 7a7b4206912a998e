/*
 * Runnable that removes dialog 3 and fills the outer object's info fields with only the
 * AudioItem's title and source. It blanks artist, album, genre and comment, then sets
 * showTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_36b1651044$18 implements Runnable {
    final Audioplayer_1592590857_36b1651044 outer;
    final AudioItem item;

    Audioplayer_1592590857_36b1651044$18(Audioplayer_1592590857_36b1651044 outer, AudioItem item1) {
        this.outer = outer;
        item = item1;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1592590857_36b1651044.access$4500(outer);
        Audioplayer_1592590857_36b1651044.access$4700(outer);

        // These are the same field values the TrackInfo callback sets when it receives null.
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoSource = item.source;
        Audioplayer_1592590857_36b1651044.access$4300(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
