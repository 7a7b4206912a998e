/*
 * Handles track info for one item. It removes dialog 3, fills the outer trackInfo fields from the
 * item and the returned TrackInfo, runs access$4300 and access$4700, then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7f59909fb5$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_7f59909fb5 outer;
    final AudioItem item;

    Audioplayer_1592590857_7f59909fb5$17(Audioplayer_1592590857_7f59909fb5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1592590857_7f59909fb5.access$4500(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        // A null TrackInfo blanks artist, album, and year, so values from an earlier item do not
        // carry over.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        // Shoutcast is always blank on this path. Title and description always come from the item,
        // never from TrackInfo.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Audioplayer_1592590857_7f59909fb5.access$4300(this.outer);
        // Here access$4700 runs after the fields are filled and the flag is set, whereas the
        // Runnable in $18 calls it before filling them.
        this.outer.showingTrackInfo = true;
        Audioplayer_1592590857_7f59909fb5.access$4700(this.outer);
        this.outer.showDialog(2);
    }
}
