/*
 * Runnable that opens the track-info dialog for one audio item without any fetched details. It
 * removes dialog 3, fills title and description from the item, blanks artist, album, year and
 * shoutcast, and shows dialog 2. Unlike the info callback, it calls access$4700 before the fields
 * are set.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ee0d283086$18 implements Runnable {
	final Audioplayer_1592590857_ee0d283086 this$0;
	final AudioItem val$item;

	Audioplayer_1592590857_ee0d283086$18(Audioplayer_1592590857_ee0d283086 activity, AudioItem audioItem) {
		this.this$0 = activity;
		this.val$item = audioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1592590857_ee0d283086.access$4500(this$0);
		Audioplayer_1592590857_ee0d283086.access$4700(this$0);
		this$0.trackInfoTitle = this.val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = this.val$item.description;
		Audioplayer_1592590857_ee0d283086.access$4300(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
