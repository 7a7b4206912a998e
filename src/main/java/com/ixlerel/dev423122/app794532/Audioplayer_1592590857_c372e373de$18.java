/*
 * Fills the player's track-detail fields without any lookup result. It removes dialog 3, takes the
 * title and description from the item, sets artist, album, genre and comment to empty strings,
 * marks track info as requested and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c372e373de$18 implements Runnable {
    final Audioplayer_1592590857_c372e373de player;
    final AudioItem item;

    Audioplayer_1592590857_c372e373de$18(Audioplayer_1592590857_c372e373de player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1592590857_c372e373de.access$4500(player);
        Audioplayer_1592590857_c372e373de.access$4700(player);
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackGenre = "";
        player.trackComment = "";
        player.trackDescription = item.description;
        Audioplayer_1592590857_c372e373de.access$4300(player);
        player.trackInfoRequested = true;
        player.showDialog(2);
    }
}
