/*
 * Copies fetched track info for one audio item into the owner's track fields, removing dialog 3
 * first and showing dialog 2 last. Title and URL come from the item. Artist, album and genre come
 * from the info, or are blank when it is null, and the comment is always blank.
 */
package com.ixlerel.dev423122.app794532;

final class PlayerTrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1592590857_5cdfe8a841 owner;
    final AudioItem item;

    PlayerTrackInfoCallback(Audioplayer_1592590857_5cdfe8a841 owner,
                            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_5cdfe8a841.access$4500(this.owner);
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
        this.owner.trackUrl = this.item.url;
        Audioplayer_1592590857_5cdfe8a841.access$4300(this.owner);
        // Set only after every track field has been filled in.
        this.owner.trackInfoAvailable = true;
        Audioplayer_1592590857_5cdfe8a841.access$4700(this.owner);
        this.owner.showDialog(2);
    }
}
