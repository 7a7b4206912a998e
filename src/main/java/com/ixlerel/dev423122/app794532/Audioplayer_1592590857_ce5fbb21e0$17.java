/*
 * Receives track info for one audio item, closes dialog 3, fills the outer object's trackInfo
 * fields and shows dialog 2. A null info leaves artist, album and genre empty. The comment is
 * always cleared, and the title and location come from the item.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ce5fbb21e0$17 implements TrackInfoCallback { 
	final Audioplayer_1592590857_ce5fbb21e0 outer;
	final AudioItem item;
	Audioplayer_1592590857_ce5fbb21e0$17(Audioplayer_1592590857_ce5fbb21e0 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		Audioplayer_1592590857_ce5fbb21e0.access$4500(outer);
		outer.trackInfoTitle = item.title;
		if (null != info) {
			outer.trackInfoArtist = info.artist;
			outer.trackInfoAlbum = info.album;
			outer.trackInfoGenre = info.genre;
		} else {
			outer.trackInfoArtist = "";
outer.trackInfoAlbum = "";
outer.trackInfoGenre = "";
		}
		outer.trackInfoComment = "";
		outer.trackInfoLocation = item.location;
		Audioplayer_1592590857_ce5fbb21e0.access$4300(outer);
		outer.trackInfoAvailable = true;
		Audioplayer_1592590857_ce5fbb21e0.access$4700(outer);
		outer.showDialog(2);
	}
}
