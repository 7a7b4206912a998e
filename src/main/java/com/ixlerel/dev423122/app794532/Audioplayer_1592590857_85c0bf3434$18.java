/*
 * Opens the track-info dialog for one audio item using only its title and description, with
 * artist, album, year and shoutcast left empty. It follows the same order as the TrackInfoCallback
 * version: remove dialog 3, reset and fill the fields, update the views, then show dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_85c0bf3434$18 implements Runnable {
    Audioplayer_1592590857_85c0bf3434$18(Audioplayer_1592590857_85c0bf3434 owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    final Audioplayer_1592590857_85c0bf3434 owner;
    final AudioItem audioItem;

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_85c0bf3434.resetTrackInfo(this.owner);
        this.owner.trackInfoTitle = this.audioItem.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.audioItem.description;
        Audioplayer_1592590857_85c0bf3434.updateTrackInfoViews(this.owner);
        this.owner.showingTrackInfo = true;
        Audioplayer_1592590857_85c0bf3434.refreshTrackInfoState(this.owner);
        this.owner.showDialog(2);
    }
}
