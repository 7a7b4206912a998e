/*
 * Runs the same steps as the track-info callback gets a null result. Title and description come
 * from the item, every other track-info field is empty, and dialog 3 is replaced with dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_2507f92d85$18 implements Runnable {

	final Audioplayer_1592590857_2507f92d85 owner;
	final AudioItem item;

	Audioplayer_1592590857_2507f92d85$18(Audioplayer_1592590857_2507f92d85 activity, AudioItem item) {
		owner = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.resetTrackInfo();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoComment = "";
		owner.trackInfoDescription = item.description;
		owner.applyTrackInfo();
		owner.trackInfoReady = true;
		owner.refreshUi();
		owner.showDialog(2);
	}
}
