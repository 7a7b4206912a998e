/*
 * Fills the outer object's info fields from the AudioItem alone, using only its title and url and
 * leaving everything else empty, then shows dialog 2 after removing dialog 3. This is the same
 * display path as the track-info callback, without a TrackInfo.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ad9de84afa$18 implements Runnable {
    Audioplayer_1592590857_ad9de84afa$18(final Audioplayer_1592590857_ad9de84afa _outer, final AudioItem item) {
        this.outer = _outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1592590857_ad9de84afa.access$4500(this.outer);
        // Unlike the track-info callback, access$4700 runs here before the fields are filled and
        // before showingTrackInfo is set.
        Audioplayer_1592590857_ad9de84afa.access$4700(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        Audioplayer_1592590857_ad9de84afa.access$4300(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }

    final Audioplayer_1592590857_ad9de84afa outer;

    final AudioItem item;
}
