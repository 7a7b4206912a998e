/*
 * Fills the track-info fields of the outer screen when track details arrive for an item. It closes
 * dialog 3 and clears the old values, then takes the title and description from the item. Artist,
 * album and year come from the TrackInfo, or empty strings when it is null. It then refreshes the
 * views, marks track info as showing and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_a733537cdc$17 implements TrackInfoCallback {
	final /* synthetic */ Audioplayer_1592590857_a733537cdc this$0;
	final /* synthetic */ AudioItem val$item;

	Audioplayer_1592590857_a733537cdc$17(Audioplayer_1592590857_a733537cdc paramAudioplayer_1592590857_a733537cdc, AudioItem paramAudioItem) {
		this.this$0 = paramAudioplayer_1592590857_a733537cdc;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo) {
		this.this$0.removeDialog(3);
		// Clearing comes first so that it cannot wipe the values assigned just below.
		Audioplayer_1592590857_a733537cdc.clearTrackInfo(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		if (paramTrackInfo != null) {
			this.this$0.trackInfoArtist = paramTrackInfo.artist;
			this.this$0.trackInfoAlbum = paramTrackInfo.album;
			this.this$0.trackInfoYear = paramTrackInfo.year;
		}
		else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Audioplayer_1592590857_a733537cdc.refreshTrackInfoViews(this.this$0);
		this.this$0.showingTrackInfo = true;
		Audioplayer_1592590857_a733537cdc.applyTrackInfoFields(this.this$0);
		this.this$0.showDialog(2);
	}
}
