/*
 * Follows the same steps as the info callback but has no lookup result, so artist, album, year and
 * shoutcast are always empty.
 */
package com.ixlerel.dev423122.app794532;

// shows the track dialog with only the item's own details

final class Audioplayer_1592590857_edb6733f83$18
implements Runnable {

    final Audioplayer_1592590857_edb6733f83 player;
    final AudioItem item;

    Audioplayer_1592590857_edb6733f83$18(Audioplayer_1592590857_edb6733f83 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {

        // removeDialog(3) and clearTrackDetails run before the fields are filled and
        // refreshTrackDetails is called.
        player.removeDialog(3);
        player.clearTrackDetails();

        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackShoutcast = "";
        player.trackDescription = item.description;
        player.refreshTrackDetails();
        player.showingTrackInfo = true;

        player.prepareTrackDialog();
        player.showDialog(2);
    }
}
