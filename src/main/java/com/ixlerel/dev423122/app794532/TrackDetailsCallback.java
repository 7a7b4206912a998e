/*
 * Callback that fills the owner's track fields from the received TrackInfo, closes dialog 3,
 * starts the player and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class TrackDetailsCallback implements TrackInfoCallback {
	final Audioplayer_1592590857_0aef2749e4 owner;
	final AudioItem item;
	
	TrackDetailsCallback(Audioplayer_1592590857_0aef2749e4 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo i) {
		owner.removeDialog(3);
		owner.resumePlaybackTracker();							
		owner.title = item.title;
		// A null TrackInfo still leads to the dialog, just with blank artist, album and genre.
		if (i != null) {
			owner.artist = i.artist;
			owner.album = i.album;
			owner.genre = i.genre;
		} else {
			owner.artist = "";
			owner.album = "";
			owner.genre = "";
		}
		owner.extra = "";
		owner.path = item.path;
		owner.setInfoString();
		owner.trackInfoLoaded = true;
		owner.startPlayer();
		owner.showDialog(2);
	}
}
