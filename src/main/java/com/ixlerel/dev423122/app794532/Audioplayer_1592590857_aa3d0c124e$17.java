/*
 * Fills the activity's track-info fields when a track-info request answers, then shows the info
 * dialog. A null result blanks artist, title and album, while the URL and name still come from the
 * stored item.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_aa3d0c124e$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_aa3d0c124e activity;
    final AudioItem item;

    Audioplayer_1592590857_aa3d0c124e$17(Audioplayer_1592590857_aa3d0c124e audioplayer_1592590857_aa3d0c124e, AudioItem audioItem) {
        this.activity = audioplayer_1592590857_aa3d0c124e;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and the request is stopped before any field changes. The handlers in
        // $18 and $19 begin with the same steps.
        this.activity.removeDialog(3);
        Audioplayer_1592590857_aa3d0c124e.stopTrackInfoRequest(this.activity);
        this.activity.infoUrl = this.item.url;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoTitle = trackInfo.title;
            this.activity.infoAlbum = trackInfo.album;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoComment = "";
        this.activity.infoName = this.item.name;
        // updateTrackInfo runs only after every info field is set, and showTrackInfo is raised
        // before dialog 2 is prepared and shown.
        Audioplayer_1592590857_aa3d0c124e.updateTrackInfo(this.activity);
        this.activity.showTrackInfo = true;
        Audioplayer_1592590857_aa3d0c124e.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
