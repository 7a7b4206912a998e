/*
 * Fills the owning activity's track fields from the item and the returned TrackInfo, then swaps
 * dialog 3 for dialog 2. The fields are set and updateTrackInfo runs before
 * prepareTrackInfoDialog, so the prepared dialog uses the new values.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0af532620c$17 implements TrackInfoCallback {

	final Audioplayer_1592590857_0af532620c owner;
	final AudioItem item;

	Audioplayer_1592590857_0af532620c$17(
		Audioplayer_1592590857_0af532620c activity, AudioItem audioItem) {
		super();
		this.owner = activity;
		this.item = audioItem;

	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.cancelTrackLookup();
		owner.trackTitle = item.title;
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackGenre = trackInfo.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackDescription = item.description;
		owner.updateTrackInfo();
		owner.trackInfoShown = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
