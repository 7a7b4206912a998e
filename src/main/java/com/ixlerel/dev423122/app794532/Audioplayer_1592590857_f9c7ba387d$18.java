/*
 * Shows the track-info dialog for one AudioItem using only its title and description, with the
 * same steps as the null-info case of the TrackInfoCallback handler.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f9c7ba387d$18 implements Runnable {

	Audioplayer_1592590857_f9c7ba387d$18(Audioplayer_1592590857_f9c7ba387d player, AudioItem audioItem) {
		this.player = player;
		this.audioItem = audioItem;
	}

	public final void run() {
		player.removeDialog(3);
		Audioplayer_1592590857_f9c7ba387d.clearTrackInfo(player);
		player.trackInfoTitle = audioItem.title;
		// Artist, album, year and shoutcast are all blanked because this path has no looked-up
		// info.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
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
