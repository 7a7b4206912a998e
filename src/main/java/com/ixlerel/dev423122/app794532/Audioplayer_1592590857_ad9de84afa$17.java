/*
 * Handles the result of a track-info request for one AudioItem: removes dialog 3, fills the outer
 * object's info fields from the item and the TrackInfo, sets showingTrackInfo, and shows dialog 2.
 * The access$ helpers run between those steps in the order shown.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ad9de84afa$17 implements TrackInfoCallback {
    Audioplayer_1592590857_ad9de84afa$17(final Audioplayer_1592590857_ad9de84afa _outer, final AudioItem item) {
        this.outer = _outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1592590857_ad9de84afa.access$4500(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null TrackInfo leaves artist, album and genre as empty strings rather than null.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        }
        else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        // Comment is cleared on every call, and title and url always come from the captured item,
        // not from TrackInfo.
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        Audioplayer_1592590857_ad9de84afa.access$4300(this.outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1592590857_ad9de84afa.access$4700(this.outer);
        this.outer.showDialog(2);
    }

    final Audioplayer_1592590857_ad9de84afa outer;

    final AudioItem item;
}
