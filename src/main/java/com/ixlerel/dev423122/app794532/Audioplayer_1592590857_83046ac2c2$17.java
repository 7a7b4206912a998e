/*
 * Handles looked-up tags for one audio item by filling the activity's track-info fields and
 * showing dialog 2; before that it removes dialog 3 and stops the track-info task.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_83046ac2c2$17 implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1592590857_83046ac2c2 activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1592590857_83046ac2c2$17(Audioplayer_1592590857_83046ac2c2 Audioplayer_1592590857_83046ac2c2, AudioItem audioItem) {
        this.activity = Audioplayer_1592590857_83046ac2c2;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_83046ac2c2.stopTrackInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // When no tags come back, artist, album and year are cleared so values from an earlier
        // item are not shown.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared here, because this path shows item tags only.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // The text is built from the fields set above, so those assignments must come first, then
        // the dialog is prepared and shown.
        Audioplayer_1592590857_83046ac2c2.updateTrackInfoText(this.activity);
        this.activity.showingTrackInfo = true;
        Audioplayer_1592590857_83046ac2c2.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
