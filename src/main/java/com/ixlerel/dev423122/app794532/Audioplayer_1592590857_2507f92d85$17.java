/*
 * Fills the owner's track-info fields for one item from a TrackInfo callback. It then applies
 * them, sets trackInfoReady, refreshes the UI and replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_2507f92d85$17 implements TrackInfoCallback {

	final Audioplayer_1592590857_2507f92d85 owner;
	final AudioItem item;

	Audioplayer_1592590857_2507f92d85$17(Audioplayer_1592590857_2507f92d85 activity, AudioItem item) {
		owner = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.resetTrackInfo();
		owner.trackInfoTitle = item.title;
		// A null trackInfo still opens dialog 2. The title and description come from the item, and
		// artist, album and year are set to empty strings.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoComment = "";
		owner.trackInfoDescription = item.description;
		owner.applyTrackInfo();
		owner.trackInfoReady = true;
		owner.refreshUi();
		owner.showDialog(2);
	}
}
