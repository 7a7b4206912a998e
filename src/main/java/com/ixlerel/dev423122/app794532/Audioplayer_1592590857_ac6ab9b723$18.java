/*
 * Shows the track-info dialog for the captured item with only its title and location filled, after
 * removing dialog 3 and cancelling the pending request.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ac6ab9b723$18 implements Runnable {
	final Audioplayer_1592590857_ac6ab9b723 player;
	final AudioItem item;
	
	Audioplayer_1592590857_ac6ab9b723$18(Audioplayer_1592590857_ac6ab9b723 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
    public final void run() {
		player.removeDialog(3);
		player.cancelTrackInfoRequest();
		player.updateControls();
    	player.infoTitle = item.title;
		// Artist, album, genre and comment are cleared so no earlier values stay in the player's
		// fields.
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoComment = "";
		player.infoLocation = item.location;
		player.applyTrackInfo();
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
