/*
 * Shows track info for an item when no details are available. It follows the same sequence as the
 * TrackInfoCallback with a null TrackInfo: dialog 3 is closed, the title and description come from
 * the item, and artist, album, year and shoutcast are left empty. The views are then refreshed
 * before dialog 2 opens.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_a733537cdc$18 implements Runnable {
	final /* synthetic */ Audioplayer_1592590857_a733537cdc this$0;
	final /* synthetic */ AudioItem val$item;

	Audioplayer_1592590857_a733537cdc$18(Audioplayer_1592590857_a733537cdc paramAudioplayer_1592590857_a733537cdc, AudioItem paramAudioItem) {
		this.this$0 = paramAudioplayer_1592590857_a733537cdc;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1592590857_a733537cdc.clearTrackInfo(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Audioplayer_1592590857_a733537cdc.refreshTrackInfoViews(this.this$0);
		this.this$0.showingTrackInfo = true;
		Audioplayer_1592590857_a733537cdc.applyTrackInfoFields(this.this$0);
		this.this$0.showDialog(2);
	}
}
