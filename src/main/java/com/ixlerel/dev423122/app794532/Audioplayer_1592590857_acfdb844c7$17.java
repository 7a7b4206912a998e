/*
 * Fills the player's track-info fields for one AudioItem from a TrackInfo lookup, then shows
 * dialog 2 after removing dialog 3. Title and description always come from the item and the
 * comment is always empty, while artist, album and genre come from the result.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_acfdb844c7$17 implements TrackInfoCallback {

	final Audioplayer_1592590857_acfdb844c7 player;
	final AudioItem item;

    Audioplayer_1592590857_acfdb844c7$17(Audioplayer_1592590857_acfdb844c7 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        player.removeDialog(3);
        Audioplayer_1592590857_acfdb844c7.access$4500(player);
        player.trackInfoTitle = item.title;
        if (result != null) {
            player.trackInfoArtist = result.artist;
            player.trackInfoAlbum = result.album;
            player.trackInfoGenre = result.genre;
        } else {
            // A null result still opens the dialog, with empty artist, album and genre.
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoGenre = "";
        }
        player.trackInfoComment = "";
        player.trackInfoDescription = item.description;
        Audioplayer_1592590857_acfdb844c7.access$4300(player);
        player.trackInfoDialogShown = true;
        Audioplayer_1592590857_acfdb844c7.access$4700(player);
        player.showDialog(2);
    }
}
