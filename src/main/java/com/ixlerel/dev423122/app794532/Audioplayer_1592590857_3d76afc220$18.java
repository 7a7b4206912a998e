/*
 * Fills the owner's track details with only the item's title and description, leaving artist,
 * album, year and shoutcast blank, then shows dialog 2 after removing dialog 3. Here the buttons
 * are refreshed before showingTrackInfo is set true.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_3d76afc220$18 implements Runnable {
	final Audioplayer_1592590857_3d76afc220 owner;
	final AudioItem audio;
	
	Audioplayer_1592590857_3d76afc220$18(
			Audioplayer_1592590857_3d76afc220 that,
			AudioItem item) {
		owner = that;
		audio = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.refreshTrackInfoButtons();
		owner.trackInfoTitle = audio.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = audio.description;
		owner.refreshTrackInfoView();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
