/*
 * Fills the player's track fields from the item and the fetched info, then redraws, notifies the
 * change and swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerTrackInfoCallback implements TrackInfoCallback {

	final Audioplayer_1592590857_1256ca64f9 player;
	final AudioItem item;

	AudioplayerTrackInfoCallback(Audioplayer_1592590857_1256ca64f9 player,
			AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.player.removeDialog(3);
		Audioplayer_1592590857_1256ca64f9.clearTrackDisplay(player);
		player.title = item.title;
		// A null info still completes the update, with artist, album and year set to empty strings
		// instead of being left from the previous track.
		if (info != null) {
			player.artist = info.artist;
			player.album = info.album;
			player.year = info.year;
		} else {
			player.artist = "";
			player.album = "";
			player.year = "";
		}
		player.lyrics = "";
		player.path = item.path;
		Audioplayer_1592590857_1256ca64f9.refreshDisplay(player);
		player.hasTrackInfo = true;
		Audioplayer_1592590857_1256ca64f9.notifyTrackChanged(player);
		player.showDialog(2);
	}
}
