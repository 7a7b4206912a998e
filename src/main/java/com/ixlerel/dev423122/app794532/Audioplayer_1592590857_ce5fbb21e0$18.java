/*
 * Fills the track info fields from the item alone. It closes dialog 3, sets the title and location
 * from the item and sets artist, album, genre and comment to empty. It then marks the info as
 * available and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ce5fbb21e0$18 implements Runnable { 
	final Audioplayer_1592590857_ce5fbb21e0 outer;
	final AudioItem item;
	Audioplayer_1592590857_ce5fbb21e0$18(Audioplayer_1592590857_ce5fbb21e0 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1592590857_ce5fbb21e0.access$4500(outer);
		Audioplayer_1592590857_ce5fbb21e0.access$4700(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
outer.trackInfoAlbum = "";
outer.trackInfoGenre = "";
outer.trackInfoComment = "";
outer.trackInfoLocation = item.location;
		Audioplayer_1592590857_ce5fbb21e0.access$4300(outer);
		outer.trackInfoAvailable = true;
		outer.showDialog(2);
	}
}
