/*
 * Shows an audio item's own details in the player's dialog 2. It closes dialog 3, releases a held
 * wake lock, fills the title and description from the item and blanks the other fields. If dialog
 * 2 is already showing, it is removed first so it is rebuilt.
 */
package com.ixlerel.dev423122.app794532;

final class ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1592590857_c0a6fdac4b player;
	final AudioItem item;
	
	ShowTrackInfoRunnable(Audioplayer_1592590857_c0a6fdac4b player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run() {			
		player.removeDialog(3);
		if (player.mWakeLock.isHeld())
			player.mWakeLock.release();
		player.showingTrackInfoPrevious = false;

		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;

		if (player.showingTrackInfo)
			player.removeDialog(2);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
};
