/*
 * Does the same as the track-info callback but without any track info. It removes dialog 3, sets
 * every info field to empty except the item's title and URL, marks the info dialog changed and
 * shows dialog 2. Here access$4700 runs before the fields are filled.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_68c098bf80$18 implements Runnable {
    final Audioplayer_1592590857_68c098bf80 outer;
    final AudioItem item;

    Audioplayer_1592590857_68c098bf80$18(final Audioplayer_1592590857_68c098bf80 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1592590857_68c098bf80.access$4500(this.outer);
        Audioplayer_1592590857_68c098bf80.access$4700(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        Audioplayer_1592590857_68c098bf80.access$4300(this.outer);
        this.outer.infoDialogChanged = true;
        this.outer.showDialog(2);
    }
}
