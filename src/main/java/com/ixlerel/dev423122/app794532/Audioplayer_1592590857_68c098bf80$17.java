/*
 * When track info arrives for one AudioItem, fills the owning player's info fields and swaps
 * dialog 3 for dialog 2. Title and URL always come from the item, and the comment is always
 * cleared. Artist, album and year come from trackInfo, or become empty strings when it is null.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_68c098bf80$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_68c098bf80 outer;
    final AudioItem item;

    Audioplayer_1592590857_68c098bf80$17(final Audioplayer_1592590857_68c098bf80 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1592590857_68c098bf80.access$4500(this.outer);
        this.outer.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoYear = trackInfo.year;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        Audioplayer_1592590857_68c098bf80.access$4300(this.outer);
        this.outer.infoDialogChanged = true;
        Audioplayer_1592590857_68c098bf80.access$4700(this.outer);
        this.outer.showDialog(2);
    }
}
