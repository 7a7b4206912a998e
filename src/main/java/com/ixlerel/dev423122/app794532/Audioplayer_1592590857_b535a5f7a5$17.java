/*
 * Fills the player's track-info fields when track info for one AudioItem arrives, then shows the
 * panel. It removes dialog 3, resets the state, takes title and description from the item and
 * artist, album and year from the TrackInfo, updates and prepares the panel, and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_b535a5f7a5$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_b535a5f7a5 audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_b535a5f7a5$17(final Audioplayer_1592590857_b535a5f7a5 audioplayer,
                             final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audioplayer.removeDialog(3);

        // Cleared before any field is set, so nothing from an earlier track survives into the new
        // panel.
        Audioplayer_1592590857_b535a5f7a5.clearTrackInfoState(audioplayer);
        audioplayer.trackInfoTitle = item.title;

        // A null TrackInfo still shows the panel, with empty artist, album and year, as the $18
        // runnable does.
        if (trackInfo != null) {
            audioplayer.trackInfoArtist = trackInfo.artist;
            audioplayer.trackInfoAlbum = trackInfo.album;
            audioplayer.trackInfoYear = trackInfo.year;
        } else {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }

        audioplayer.trackInfoShoutcast = "";

        audioplayer.trackInfoDescription = item.description;

        // The panel is updated only after every field is set, so it reads the finished values.
        Audioplayer_1592590857_b535a5f7a5.updateTrackInfoPanel(audioplayer);

        audioplayer.showingTrackInfo = true;
        Audioplayer_1592590857_b535a5f7a5.prepareTrackInfoPanel(audioplayer);
        audioplayer.showDialog(2);
    }
}
