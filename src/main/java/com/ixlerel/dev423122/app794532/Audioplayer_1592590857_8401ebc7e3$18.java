/*
 * Shows the same track info dialog as the TrackInfoCallback, but with artist, album, year and
 * shoutcast blank, using only the item's title and description. Here access$4700 runs before the
 * fields are set, whereas the callback runs it after access$4300.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_8401ebc7e3$18 implements Runnable {
	final Audioplayer_1592590857_8401ebc7e3 outer;
	final AudioItem item;

	Audioplayer_1592590857_8401ebc7e3$18(
			Audioplayer_1592590857_8401ebc7e3 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audioplayer_1592590857_8401ebc7e3.access$4500(this.outer);
		Audioplayer_1592590857_8401ebc7e3.access$4700(this.outer);
		this.outer.trackInfoTitle = this.item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		Audioplayer_1592590857_8401ebc7e3.access$4300(this.outer);
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
