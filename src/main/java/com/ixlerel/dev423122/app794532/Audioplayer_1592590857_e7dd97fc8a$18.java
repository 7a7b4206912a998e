/*
 * Does the same download setup as the track-info callback but without any track info, leaving
 * artist, title, album and genre empty before preparing playback and showing dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e7dd97fc8a$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1592590857_e7dd97fc8a owner;

    Audioplayer_1592590857_e7dd97fc8a$18(Audioplayer_1592590857_e7dd97fc8a owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        owner.freeAudioPlayer();

        owner.downloadName = item.name;
        owner.downloadArtist = "";
        owner.downloadTitle = "";
        owner.downloadAlbum = "";
        owner.downloadGenre = "";
        owner.downloadUrl = item.url;

        owner.preparePlaying();

        // As in the track-info path, the flag is raised before the views refresh.
        owner.downloadRequested = true;

        owner.updateViews();
        owner.showDialog(2);
    }
}
