/*
 * Fills the outer instance's track info fields for one item from a TrackInfo, after removing
 * dialog 3, and then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0f40805628$17 implements TrackInfoCallback {
	final Audioplayer_1592590857_0f40805628 this$0;
	final AudioItem val$item;

	Audioplayer_1592590857_0f40805628$17(
			Audioplayer_1592590857_0f40805628 audio, AudioItem audioItem) {
		this$0 = audio;
		val$item = audioItem;
	}

	/**
	 * @see TrackInfoCallback#onTrackInfo(TrackInfo)
	 */
	@Override
	public final void onTrackInfo(TrackInfo ti) {
		this$0.removeDialog(3);
		Audioplayer_1592590857_0f40805628.access$4500(this$0);
		this$0.trackInfoTitle = val$item.title;
		// A null TrackInfo still leads to dialog 2: artist, album and year fall back to empty
		// strings. Title and description always come from the item.
		if (ti != null) {
			this$0.trackInfoArtist = ti.artist;
			this$0.trackInfoAlbum = ti.album;
			this$0.trackInfoYear = ti.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Audioplayer_1592590857_0f40805628.access$4300(this$0);
		this$0.trackInfoReady = true;
		Audioplayer_1592590857_0f40805628.access$4700(this$0);
		this$0.showDialog(2);
	}
}
