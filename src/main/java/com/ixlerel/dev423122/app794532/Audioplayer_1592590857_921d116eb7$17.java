/*
 * Fills the owner's track info fields for one item from the fetched TrackInfo, removing dialog 3
 * first and showing dialog 2 after the fields are prepared and refreshed.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_921d116eb7$17
		implements TrackInfoCallback {
	Audioplayer_1592590857_921d116eb7$17(Audioplayer_1592590857_921d116eb7 arg1, AudioItem arg2) {
		owner = arg1;
		item = arg2;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackinfo) {
		owner.removeDialog(3);
		Audioplayer_1592590857_921d116eb7.clearTrackInfo(owner);
		owner.trackInfoTitle = item.title;
		// A null TrackInfo still shows the dialog, with artist, album and year set to empty
		// strings; title and description always come from the item.
		if (trackinfo != null) {
			owner.trackInfoArtist = trackinfo.artist;
			owner.trackInfoAlbum = trackinfo.album;
			owner.trackInfoYear = trackinfo.year;
		}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audioplayer_1592590857_921d116eb7.prepareTrackInfo(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1592590857_921d116eb7.refreshTrackInfo(owner);
		owner.showDialog(2);
	}

	final Audioplayer_1592590857_921d116eb7 owner;
	final AudioItem item;
}
