/*
 * Copies the title and description from the item, and artist, album and year from the lookup, into
 * the player before it refreshes the details.
 */
package com.ixlerel.dev423122.app794532;

// shows track information dialog

final class Audioplayer_1592590857_edb6733f83$17
implements TrackInfoCallback {

    final Audioplayer_1592590857_edb6733f83 player;
    final AudioItem item;

    Audioplayer_1592590857_edb6733f83$17(Audioplayer_1592590857_edb6733f83 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {

        // show dialog

        player.removeDialog(3);
        // Old details are cleared before the new fields are set, and removeDialog(3) runs before
        // showDialog(2).
        player.clearTrackDetails();

        player.trackTitle = item.title;

        // A null info still leads to the dialog, with artist, album and year set to empty strings.
        if (info != null) {
            player.trackArtist = info.artist;
            player.trackAlbum = info.album;
            player.trackYear = info.year;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }

        player.trackShoutcast = "";
        player.trackDescription = item.description;
        player.refreshTrackDetails();
        player.showingTrackInfo = true;

        player.prepareTrackDialog();
        player.showDialog(2);

    }
}
