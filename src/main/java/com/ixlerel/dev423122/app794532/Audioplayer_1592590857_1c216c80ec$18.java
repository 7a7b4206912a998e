/*
 * Runnable that shows dialog 2 for one item without fetched details. After removing dialog 3, it
 * takes title and description from the item and blanks artist, album, year and the shoutcast
 * field.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_1c216c80ec$18 implements java.lang.Runnable {

	final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec this$0;
	final com.ixlerel.dev423122.app794532.AudioItem val$item;

	Audioplayer_1592590857_1c216c80ec$18(com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec audioplayer_1592590857_1c216c80ec, com.ixlerel.dev423122.app794532.AudioItem audioitem) {
		this.this$0 = audioplayer_1592590857_1c216c80ec;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.access$4500(this$0);
		// Unlike the callback in $17, access$4700 runs here before the fields are filled and
		// before access$4300.
		com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.access$4700(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.access$4300(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
