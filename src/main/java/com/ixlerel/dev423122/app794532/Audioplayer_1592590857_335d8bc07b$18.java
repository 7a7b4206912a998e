/*
 * Shows only the item's title and image as a fallback. It closes dialog 3, stops the lookup,
 * clears every other info field and opens dialog 2, the same dialog a full lookup result uses.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_335d8bc07b$18 implements Runnable {
    final Audioplayer_1592590857_335d8bc07b owner;

    final AudioItem item;

    Audioplayer_1592590857_335d8bc07b$18(Audioplayer_1592590857_335d8bc07b activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);

        this.owner.cancelTrackInfoTask();
        this.owner.resetTrackInfoImages();

        // displays the short info
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoTrack = "";
        this.owner.infoAlbum = "";
        this.owner.infoArtistImage = "";
        this.owner.infoImage = this.item.image;
        this.owner.updateTrackInfo();
        // The flag is set before the dialog opens, the same order the full result path uses.
        this.owner.trackInfoShown = true;
        this.owner.showDialog(2);
    }
}
