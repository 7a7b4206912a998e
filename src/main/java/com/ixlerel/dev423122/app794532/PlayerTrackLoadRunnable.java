/*
 * Fills the owner's track fields for one audio item without any fetched info. Title and URL come
 * from the item, while artist, album, genre and comment are left blank. Dialog 3 is removed first
 * and dialog 2 is shown at the end.
 */
package com.ixlerel.dev423122.app794532;

final class PlayerTrackLoadRunnable implements Runnable {
    final Audioplayer_1592590857_5cdfe8a841 owner;
    final AudioItem item;

    PlayerTrackLoadRunnable(Audioplayer_1592590857_5cdfe8a841 owner,
                            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_5cdfe8a841.access$4500(owner);
        Audioplayer_1592590857_5cdfe8a841.access$4700(this.owner);
        this.owner.trackTitle = this.item.title;
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackGenre = "";
        this.owner.trackComment = "";
        this.owner.trackUrl = this.item.url;
        Audioplayer_1592590857_5cdfe8a841.access$4300(this.owner);
        // As in the track-info callback, the availability flag is set only after every field is
        // filled.
        this.owner.trackInfoAvailable = true;
        this.owner.showDialog(2);
    }
}
