/*
 * Receives looked-up track info for one audio item and shows it in dialog 2. It closes dialog 3
 * and releases a held wake lock. It then takes the title and description from the item and the
 * artist, album and year from the info.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoLoadCallback implements TrackInfoCallback {
	final Audioplayer_1592590857_c0a6fdac4b player;
	final AudioItem item;

	TrackInfoLoadCallback(Audioplayer_1592590857_c0a6fdac4b player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		
		if (player.mWakeLock.isHeld())
			player.mWakeLock.release();
		
		player.trackInfoTitle = item.title;
		
		// A null result still opens the dialog, but with the artist, album and year left blank.
		if (trackInfo != null) {
			player.trackInfoArtist = trackInfo.artist;
			player.trackInfoAlbum = trackInfo.album;
			player.trackInfoYear = trackInfo.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";			
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;

		// Removing dialog 2 before showDialog makes the activity rebuild it from the new fields
		// rather than reuse the old one.
		if (player.showingTrackInfo)
			player.removeDialog(2);
		player.showingTrackInfo = true;
		player.showingTrackInfoPrevious = false;
		player.showDialog(2);
	}
};
