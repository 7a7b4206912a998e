/*
 * Replaces the player's track fields with the item's title and path, blanking artist, album, year
 * and lyrics, then redraws, marks track info present and swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerPlayRunnable implements Runnable {
	final Audioplayer_1592590857_1256ca64f9 player;
	final AudioItem item;
	AudioplayerPlayRunnable(Audioplayer_1592590857_1256ca64f9 player,
			AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}
	@Override
	public final void run() {
		this.player.removeDialog(3);
		Audioplayer_1592590857_1256ca64f9.clearTrackDisplay(player);
		Audioplayer_1592590857_1256ca64f9.notifyTrackChanged(player);
		player.title = item.title;
		player.artist = "";
		player.album = "";
		player.year = "";
		player.lyrics = "";
		player.path = item.path;
		Audioplayer_1592590857_1256ca64f9.refreshDisplay(player);
		player.hasTrackInfo = true;
		player.showDialog(2);
	}
}
