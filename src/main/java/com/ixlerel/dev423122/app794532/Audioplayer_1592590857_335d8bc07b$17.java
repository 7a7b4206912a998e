/*
 * Handles a finished track info lookup for one item. It closes dialog 3 and stops the lookup task,
 * then fills the owner's info fields from the result, or blanks them when the result is null.
 * Last, it shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_335d8bc07b$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_335d8bc07b owner;

    final AudioItem item;

    Audioplayer_1592590857_335d8bc07b$17(Audioplayer_1592590857_335d8bc07b activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);

        this.owner.cancelTrackInfoTask();

        this.owner.infoTitle = this.item.title;

        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoTrack = trackInfo.track;
            this.owner.infoAlbum = trackInfo.album;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoTrack = "";
            this.owner.infoAlbum = "";
        }

        // The artist image is cleared in both branches, since this path never sets one.
        this.owner.infoArtistImage = "";
        this.owner.infoImage = this.item.image;

        // The fields are set before updateTrackInfo and showDialog, so the dialog shows this
        // item's data.
        this.owner.updateTrackInfo();
        this.owner.trackInfoShown = true;

        this.owner.resetTrackInfoImages();

        this.owner.showDialog(2);
    }
}
