/*
 * Fills the owner's track-info fields for one audio item when a TrackInfo arrives and then shows
 * them. In order, it removes dialog 3, resets the fields, sets them from the item and the
 * TrackInfo, updates the views, and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_85c0bf3434$17 implements TrackInfoCallback {
    Audioplayer_1592590857_85c0bf3434$17(Audioplayer_1592590857_85c0bf3434 owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    final Audioplayer_1592590857_85c0bf3434 owner;
    final AudioItem audioItem;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_85c0bf3434.resetTrackInfo(this.owner);
        this.owner.trackInfoTitle = this.audioItem.title;
        // A null TrackInfo blanks artist, album and year instead of failing, so the dialog still
        // opens with the item's title and description.
        if(trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        }
        else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }

        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.audioItem.description;
        Audioplayer_1592590857_85c0bf3434.updateTrackInfoViews(this.owner);
        this.owner.showingTrackInfo = true;
        Audioplayer_1592590857_85c0bf3434.refreshTrackInfoState(this.owner);
        this.owner.showDialog(2);
    }
}
