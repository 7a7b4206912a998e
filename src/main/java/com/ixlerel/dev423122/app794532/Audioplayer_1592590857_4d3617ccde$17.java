/*
 * Handles the track-info reply for one audio item on the player. It dismisses dialog 3 and clears
 * the earlier track-info state, then fills in the title and description from the item and the
 * artist, album and year from the reply. It then refreshes the views, sets showingTrackInfo, and
 * prepares and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_4d3617ccde$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_4d3617ccde audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_4d3617ccde$17(Audioplayer_1592590857_4d3617ccde audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        Audioplayer_1592590857_4d3617ccde.resetTrackInfoState(this.audioplayer);
        this.audioplayer.trackInfoTitle = this.item.title;
        // A null reply still opens the dialog, with artist, album and year left blank. The
        // shoutcast field is blank either way.
        if (trackInfo != null) {
            this.audioplayer.trackInfoArtist = trackInfo.artist;
            this.audioplayer.trackInfoAlbum = trackInfo.album;
            this.audioplayer.trackInfoYear = trackInfo.year;
        } else {
            this.audioplayer.trackInfoArtist = "";
            this.audioplayer.trackInfoAlbum = "";
            this.audioplayer.trackInfoYear = "";
        }
        this.audioplayer.trackInfoShoutcast = "";
        this.audioplayer.trackInfoDescription = this.item.description;
        Audioplayer_1592590857_4d3617ccde.updateTrackInfoViews(this.audioplayer);
        this.audioplayer.showingTrackInfo = true;
        // Here the views are updated before the dialog is prepared.
        Audioplayer_1592590857_4d3617ccde.prepareTrackInfoDialog(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
