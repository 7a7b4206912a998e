/*
 * A track-info callback for one audio item. It closes dialog 3 and fills the player's track fields
 * from the item and from the returned info, then opens dialog 2 with showTrackInfo set.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bacd5430b7$17
implements TrackInfoCallback {
    final AudioItem audioItem;
    final Audioplayer_1592590857_bacd5430b7 outer;

    Audioplayer_1592590857_bacd5430b7$17(Audioplayer_1592590857_bacd5430b7 player, AudioItem item) {
        this.outer = player;
        this.audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1592590857_bacd5430b7.access$4500(this.outer);
        this.outer.trackTitle = this.audioItem.title;
        // A null result blanks artist, album and genre so values from a previously shown track are
        // not kept. The comment is always cleared, and the title and location always come from the
        // item.
        if (trackInfo != null) {
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackGenre = trackInfo.genre;
        } else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackGenre = "";
        }
        this.outer.trackComment = "";
        this.outer.trackLocation = this.audioItem.location;
        Audioplayer_1592590857_bacd5430b7.access$4300(this.outer);
        this.outer.showTrackInfo = true;
        Audioplayer_1592590857_bacd5430b7.access$4700(this.outer);
        this.outer.showDialog(2);
    }
}
