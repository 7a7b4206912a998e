/*
 * TrackInfoCallback that fills the outer instance's trackInfo fields from the callback and the
 * captured item, then removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e0fe425e54$17 implements TrackInfoCallback {
	Audioplayer_1592590857_e0fe425e54$17(Audioplayer_1592590857_e0fe425e54 outer, AudioItem val$item) {
		this.outer = outer;
		this.val$item = val$item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1592590857_e0fe425e54.access$4500(outer);
		outer.trackInfoTitle = this.val$item.title;
		// A null trackInfo still leads to the dialog, with artist, album and genre set to empty
		// strings. Title and url come from the item in either case, and comment is always empty.
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoGenre = trackInfo.genre;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoGenre = "";
		}
		outer.trackInfoComment = "";
		outer.trackInfoUrl = this.val$item.url;
		Audioplayer_1592590857_e0fe425e54.access$4300(outer);
		outer.trackInfoShown = true;
		Audioplayer_1592590857_e0fe425e54.access$4700(outer);
		outer.showDialog(2);
	}

	final Audioplayer_1592590857_e0fe425e54 outer;
	final AudioItem val$item;
}
