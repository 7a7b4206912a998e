/*
 * Fills the owner's track-info fields from a TrackInfo result, then removes dialog 3 and shows
 * dialog 2. The title, artist and album come from the result, or are empty strings when it is
 * null. The item always supplies the item title and description, and the note is always cleared.
 * showingTrackInfo is set before access$4700 runs.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_239e4d5f2b$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_239e4d5f2b owner;
    final AudioItem item;

    Audioplayer_1592590857_239e4d5f2b$17(final Audioplayer_1592590857_239e4d5f2b owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_239e4d5f2b.access$4500(this.owner);
        this.owner.trackInfoItemTitle = this.item.title;
        // A null result still leads to dialog 2 being shown, with only the item's own title and
        // description filled in.
        if (trackInfo != null) {
            this.owner.trackInfoTitle = trackInfo.title;
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
        } else {
            this.owner.trackInfoTitle = "";
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
        }
        this.owner.trackInfoNote = "";
        this.owner.trackInfoDescription = this.item.description;
        Audioplayer_1592590857_239e4d5f2b.access$4300(this.owner);
        this.owner.showingTrackInfo = true;
        Audioplayer_1592590857_239e4d5f2b.access$4700(this.owner);
        this.owner.showDialog(2);
    }
}
