/*
 * Receives track info for the captured item. It removes dialog 3 and calls access$4500, then fills
 * the owner's title and description from the item and artist, album and genre from info. It clears
 * the comment, calls access$4300, marks info as requested, calls access$4700 and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bbc84baedd$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_bbc84baedd owner;
    final AudioItem item;

    Audioplayer_1592590857_bbc84baedd$17(Audioplayer_1592590857_bbc84baedd owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_bbc84baedd.access$4500(this.owner);
        this.owner.trackTitle = this.item.title;
        if (info != null) {
            this.owner.trackArtist = info.artist;
            this.owner.trackAlbum = info.album;
            this.owner.trackGenre = info.genre;
        } else {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackGenre = "";
        }
        this.owner.trackComment = "";
        this.owner.trackDescription = this.item.description;
        Audioplayer_1592590857_bbc84baedd.access$4300(this.owner);
        this.owner.trackInfoRequested = true;
        Audioplayer_1592590857_bbc84baedd.access$4700(this.owner);
        this.owner.showDialog(2);
    }
}
