/*
 * Shows the same track-info dialog as the TrackInfoCallback path but with no lookup data: artist,
 * album, genre and comment are cleared, and only the item's title and description are filled.
 * Unlike that path, access$4700 runs before the fields are set rather than after.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_acfdb844c7$18 implements Runnable {

	final Audioplayer_1592590857_acfdb844c7 player;
	final AudioItem item;

    Audioplayer_1592590857_acfdb844c7$18(Audioplayer_1592590857_acfdb844c7 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1592590857_acfdb844c7.access$4500(player);
        Audioplayer_1592590857_acfdb844c7.access$4700(player);
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoGenre = "";
        player.trackInfoComment = "";
        player.trackInfoDescription = item.description;
        Audioplayer_1592590857_acfdb844c7.access$4300(player);
        player.trackInfoDialogShown = true;
        player.showDialog(2);
    }
}
