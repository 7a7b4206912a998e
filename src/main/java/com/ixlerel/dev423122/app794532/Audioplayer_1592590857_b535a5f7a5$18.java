/*
 * Shows the track-info panel for one AudioItem when no track info is available: it removes dialog
 * 3, resets the state, sets title and description from the item and every other field to an empty
 * string, then updates and prepares the panel and shows dialog 2, in the same order as the $17
 * callback.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_b535a5f7a5$18 implements Runnable {
    final Audioplayer_1592590857_b535a5f7a5 audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_b535a5f7a5$18(final Audioplayer_1592590857_b535a5f7a5 audioplayer,
                             final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);

        // Reset comes first so the empty strings below are what the panel shows.
        Audioplayer_1592590857_b535a5f7a5.clearTrackInfoState(audioplayer);

        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;

        Audioplayer_1592590857_b535a5f7a5.updateTrackInfoPanel(audioplayer);

        // Flag is set before the panel is prepared and dialog 2 is shown, matching the $17
        // callback.
        audioplayer.showingTrackInfo = true;
        Audioplayer_1592590857_b535a5f7a5.prepareTrackInfoPanel(audioplayer);
        audioplayer.showDialog(2);
    }
}
