/*
 * Handles the TrackInfoCallback result for one AudioItem. It removes dialog 3, clears the player's
 * track-info fields and refills them from the item and the info, then updates the views and shows
 * dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f9c7ba387d$17 implements TrackInfoCallback {

	Audioplayer_1592590857_f9c7ba387d$17(Audioplayer_1592590857_f9c7ba387d player, AudioItem audioItem) {
		this.player = player;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);
		Audioplayer_1592590857_f9c7ba387d.clearTrackInfo(player);
		player.trackInfoTitle = audioItem.title;
		// A null info still shows the dialog, with artist, album and year set to empty strings
		// instead of being left null.
		if (info!=null) {
			player.trackInfoArtist = info.artist;
			player.trackInfoAlbum = info.album;
			player.trackInfoYear = info.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = ""; 
		}
		// Shoutcast is always blanked on this path, whatever info holds.
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = audioItem.description;
		Audioplayer_1592590857_f9c7ba387d.updateTrackInfoViews(player);
		player.showingTrackInfo = true;
		Audioplayer_1592590857_f9c7ba387d.prepareTrackInfo(player);
		player.showDialog(2);
	}

	final Audioplayer_1592590857_f9c7ba387d player;
	final AudioItem audioItem;
}
