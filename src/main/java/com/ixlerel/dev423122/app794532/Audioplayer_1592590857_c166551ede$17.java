/*
 * Fills the activity's track info fields from the captured item and the received TrackInfo, then
 * removes dialog 3 and shows dialog 2. If the TrackInfo is null, artist, album and year become
 * empty strings; title and description always come from the item.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c166551ede$17 implements TrackInfoCallback {
	final Audioplayer_1592590857_c166551ede this$0;
	final AudioItem item;
	
	Audioplayer_1592590857_c166551ede$17(final Audioplayer_1592590857_c166551ede audioplayer_1592590857_c166551ede, final AudioItem item) {
		this.this$0 = audioplayer_1592590857_c166551ede;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		this.this$0.resetTrackInfo();
		this.this$0.trackInfoTitle = this.item.title;
		if (trackInfo != null) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		}
		else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.item.description;
		// The views are updated before the flag is set and dialog 2 is shown, so the dialog opens
		// with the new text.
		this.this$0.updateTrackInfoViews();
		this.this$0.trackInfoShowing = true;
		this.this$0.stopRefreshSpinner();
		this.this$0.showDialog(2);
	}
}
