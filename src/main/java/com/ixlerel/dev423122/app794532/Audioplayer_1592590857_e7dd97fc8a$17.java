/*
 * When track info arrives for an AudioItem, closes the owner's dialog 3, fills the owner's
 * download fields from the item and the info, prepares playback and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e7dd97fc8a$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_e7dd97fc8a owner;

    final AudioItem item;

    Audioplayer_1592590857_e7dd97fc8a$17(Audioplayer_1592590857_e7dd97fc8a owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);

        owner.freeAudioPlayer();
        owner.downloadName = item.name;
        // With no info, artist, title and album become empty strings rather than null; genre is
        // always empty.
        if (info != null) {
            owner.downloadArtist = info.artist;
            owner.downloadTitle = info.title;
            owner.downloadAlbum = info.album;
        } else {
            owner.downloadArtist = "";
            owner.downloadTitle = "";
            owner.downloadAlbum = "";
        }
        owner.downloadGenre = "";
        owner.downloadUrl = item.url;

        owner.preparePlaying();

        // The flag is set before updateViews(), so the refresh already sees the download as
        // requested.
        owner.downloadRequested = true;
        owner.updateViews();

        owner.showDialog(2);
    }
}
