/*
 * Fills the player's track-info fields for one captured item when track info arrives, then shows
 * dialog 2 after removing dialog 3 and cancelling the pending request.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ac6ab9b723$17 implements TrackInfoCallback {
	final Audioplayer_1592590857_ac6ab9b723 player;
	final AudioItem item;
	
	Audioplayer_1592590857_ac6ab9b723$17(Audioplayer_1592590857_ac6ab9b723 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
    final public void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);
		player.cancelTrackInfoRequest();
		player.infoTitle = item.title;
		// A null info still shows the dialog, with artist, album and genre blank; title and
		// location always come from the item.
		if(info != null) {
			player.infoArtist = info.artist;
			player.infoAlbum = info.album;
			player.infoGenre = info.genre;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoGenre = "";
		}
		player.infoComment = "";
		player.infoLocation = item.location;
		player.applyTrackInfo();
		player.showingTrackInfo = true;
		player.updateControls();
		player.showDialog(2);
    }
}
