/*
 * Fills the player's track-detail fields for one audio item once track info arrives, then marks
 * track info as requested and shows dialog 2. Title and description come from the item. Artist,
 * album and genre come from the track info, or become empty strings when it is null, and the
 * comment is always cleared. Dialog 3 is removed first.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c372e373de$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_c372e373de player;
    final AudioItem item;

    Audioplayer_1592590857_c372e373de$17(Audioplayer_1592590857_c372e373de player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1592590857_c372e373de.access$4500(player);
        player.trackTitle = item.title;
        if (trackInfo != null) {
            player.trackArtist = trackInfo.artist;
            player.trackAlbum = trackInfo.album;
            player.trackGenre = trackInfo.genre;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackGenre = "";
        }
        player.trackComment = "";
        player.trackDescription = item.description;
        Audioplayer_1592590857_c372e373de.access$4300(player);
        player.trackInfoRequested = true;
        Audioplayer_1592590857_c372e373de.access$4700(player);
        player.showDialog(2);
    }
}
