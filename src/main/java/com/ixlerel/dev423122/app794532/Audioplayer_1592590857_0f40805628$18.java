/*
 * Shows track info built from the item alone: it removes dialog 3, takes the title and description
 * from the item, blanks the other fields and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0f40805628$18 implements Runnable {
	final Audioplayer_1592590857_0f40805628 this$0;
	final AudioItem val$item;

	Audioplayer_1592590857_0f40805628$18(
			Audioplayer_1592590857_0f40805628 audio, AudioItem audioItem) {
		this$0 = audio;
		val$item = audioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1592590857_0f40805628.access$4500(this$0);
		// Unlike the TrackInfo callback, this calls access$4700 before the fields are filled, not
		// after trackInfoReady is set.
		Audioplayer_1592590857_0f40805628.access$4700(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Audioplayer_1592590857_0f40805628.access$4300(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}
}
