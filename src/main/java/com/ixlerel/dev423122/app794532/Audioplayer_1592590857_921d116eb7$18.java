/*
 * Shows the owner's track info dialog for one item with only its title and description, leaving
 * artist, album, year and shoutcast empty, the same result as the callback that fetches track info
 * when it gets null.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_921d116eb7$18
		implements Runnable {
	Audioplayer_1592590857_921d116eb7$18(Audioplayer_1592590857_921d116eb7 arg1, AudioItem arg2) {
		owner = arg1;
		item = arg2;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1592590857_921d116eb7.clearTrackInfo(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audioplayer_1592590857_921d116eb7.prepareTrackInfo(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1592590857_921d116eb7.refreshTrackInfo(owner);
		owner.showDialog(2);
	}

	final Audioplayer_1592590857_921d116eb7 owner;
	final AudioItem item;
}
