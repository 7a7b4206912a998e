/*
 * A Runnable that fills the player's track-info fields from the audio item alone, then updates the
 * display, marks track info as showing, refreshes the layout and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoFallback implements Runnable {
    final Audioplayer_1592590857_4e0505aa8e audioplayer;
    final AudioItem item;
    TrackInfoFallback(Audioplayer_1592590857_4e0505aa8e audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    @Override
    public void run() {
        // Same steps as TrackInfoReceiver with no info.
        audioplayer.removeDialog(3);
        Audioplayer_1592590857_4e0505aa8e.resetTrackInfo(audioplayer);
        audioplayer.trackInfoTitle = item.title;
        // Empty strings rather than null, so the display gets blank values for fields the item
        // cannot supply.
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        Audioplayer_1592590857_4e0505aa8e.updateTrackInfoDisplay(audioplayer);
        // Set after the display update and before the layout refresh, so the refresh already sees
        // track info as showing.
        audioplayer.showingTrackInfo = true;
        Audioplayer_1592590857_4e0505aa8e.refreshTrackInfoLayout(audioplayer);
        audioplayer.showDialog(2);
    }
}
