/*
 * Fills the outer object's trackInfo fields for one item and then shows dialog 2. The title and
 * description always come from the item, and the shoutcast field is always cleared.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_8401ebc7e3$17 implements TrackInfoCallback {
	final Audioplayer_1592590857_8401ebc7e3 outer;
	final AudioItem item;

	Audioplayer_1592590857_8401ebc7e3$17(
			Audioplayer_1592590857_8401ebc7e3 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		Audioplayer_1592590857_8401ebc7e3.access$4500(this.outer);
		this.outer.trackInfoTitle = this.item.title;
		// A null result blanks artist, album and year, so values from an earlier item are not
		// shown.
		if (trackInfo != null) {
			this.outer.trackInfoArtist = trackInfo.artist;
			this.outer.trackInfoAlbum = trackInfo.album;
			this.outer.trackInfoYear = trackInfo.year;
		} else {
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
		}

		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		Audioplayer_1592590857_8401ebc7e3.access$4300(this.outer);
		this.outer.showingTrackInfo = true;
		Audioplayer_1592590857_8401ebc7e3.access$4700(this.outer);
		this.outer.showDialog(2);
	}
}
