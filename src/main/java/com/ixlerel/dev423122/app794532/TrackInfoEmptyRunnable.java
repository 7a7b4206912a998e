/*
 * Fills the player's track-info fields for an item that has no fetched details. It dismisses
 * dialog 3, resets, takes the title and description from the item and blanks the other four
 * fields. It then refreshes the views, marks the panel as shown and opens dialog 2. The fields are
 * set before the refresh so the views show the new values.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoEmptyRunnable implements Runnable {
    final Audioplayer_1592590857_3604bf48ed player;
    final AudioItem item;

    TrackInfoEmptyRunnable(
            final Audioplayer_1592590857_3604bf48ed player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1592590857_3604bf48ed.resetTrackInfo(player);
        player.trackInfoTitle = item.title;
        player.trackInfoShoutcast = player.trackInfoArtist =
        player.trackInfoAlbum =
        player.trackInfoYear = "";
        player.trackInfoDescription = item.description;
        Audioplayer_1592590857_3604bf48ed.refreshTrackInfoViews(player);
        player.showingTrackInfo = true;
        Audioplayer_1592590857_3604bf48ed.showTrackInfoPanel(player);
        player.showDialog(2);
    }
}
