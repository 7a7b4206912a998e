/*
 * Shows dialog 2 with only the item's title and description and leaves artist, album, genre and
 * comment empty. It runs the same steps in the same order as the $17 callback does with a null
 * TrackInfo.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0af532620c$18 implements Runnable {

	final Audioplayer_1592590857_0af532620c owner;
	final AudioItem item;

	Audioplayer_1592590857_0af532620c$18(
		Audioplayer_1592590857_0af532620c activity, AudioItem audioItem) {
		super();
		this.owner = activity;
		this.item = audioItem;

	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.cancelTrackLookup();
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackDescription = item.description;
		owner.updateTrackInfo();
		owner.trackInfoShown = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
