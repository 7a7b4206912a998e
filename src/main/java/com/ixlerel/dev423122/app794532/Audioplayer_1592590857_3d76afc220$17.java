/*
 * Shows track details for one AudioItem when the info arrives. Dialog 3 is removed and the owner's
 * track fields are filled from the info, or blanked when info is null, with the title and
 * description taken from the item. The view and buttons are then refreshed and dialog 2 is shown.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_3d76afc220$17 implements
		TrackInfoCallback {
	final Audioplayer_1592590857_3d76afc220 owner;
	final AudioItem audio;
	
	Audioplayer_1592590857_3d76afc220$17(
			Audioplayer_1592590857_3d76afc220 that,
			AudioItem item) {
		owner = that;
		audio = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.trackInfoTitle = audio.title;
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = audio.description;
		owner.refreshTrackInfoView();
		owner.showingTrackInfo = true;
		owner.refreshTrackInfoButtons();
		owner.showDialog(2);
	}
}
