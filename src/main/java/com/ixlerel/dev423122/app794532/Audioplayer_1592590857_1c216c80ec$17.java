/*
 * Callback that fills the activity's track-info fields for one item and then shows dialog 2. It
 * first removes dialog 3 and calls access$4500. It takes title and description from the item and
 * artist, album and year from the received TrackInfo. It then calls access$4300 and access$4700
 * before it sets showingTrackInfo and shows the dialog.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_1c216c80ec$17 implements com.ixlerel.dev423122.app794532.TrackInfoCallback {

	final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec this$0;
	final com.ixlerel.dev423122.app794532.AudioItem val$item;

	Audioplayer_1592590857_1c216c80ec$17(com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec audioplayer_1592590857_1c216c80ec, com.ixlerel.dev423122.app794532.AudioItem audioitem) {
		this.this$0 = audioplayer_1592590857_1c216c80ec;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(com.ixlerel.dev423122.app794532.TrackInfo trackinfo) {
		this$0.removeDialog(3);
		com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.access$4500(this$0);
		this$0.trackInfoTitle = val$item.title;
		// A null TrackInfo still leads to the dialog, with artist, album and year blanked.
		if (trackinfo != null) {
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.access$4300(this$0);
		this$0.showingTrackInfo = true;
		com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.access$4700(this$0);
		this$0.showDialog(2);
	}
}
