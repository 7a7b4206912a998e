/*
 * Receives fetched track info and fills the player's fields in the same order as
 * TrackInfoEmptyRunnable: dismiss dialog 3, reset, set fields, refresh views, flag and show the
 * panel, then open dialog 2. The title and description come from the item, and shoutcast is always
 * blank.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer_1592590857_3604bf48ed player;
    final AudioItem item;

    TrackInfoLoadedCallback(
            final Audioplayer_1592590857_3604bf48ed player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1592590857_3604bf48ed.resetTrackInfo(player);
        player.trackInfoTitle = item.title;
        // A null trackInfo still shows the panel, with artist, album and year set to the empty
        // string by the chained assignment.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.artist;
            player.trackInfoAlbum = trackInfo.album;
            player.trackInfoYear = trackInfo.year;
        } else {
            player.trackInfoArtist =
            player.trackInfoAlbum =
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        Audioplayer_1592590857_3604bf48ed.refreshTrackInfoViews(player);
        player.showingTrackInfo = true;
        Audioplayer_1592590857_3604bf48ed.showTrackInfoPanel(player);
        player.showDialog(2);
    }
}
