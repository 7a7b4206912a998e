/*
 * Handles track info for one AudioItem. It removes dialog 3 and fills the outer object's track
 * fields from the TrackInfo, or with empty strings when that is null. It then marks
 * trackInfoRequested and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d6710e910c$17 implements TrackInfoCallback {
	final Audioplayer_1592590857_d6710e910c outer;
	final AudioItem item;
	Audioplayer_1592590857_d6710e910c$17(Audioplayer_1592590857_d6710e910c that, AudioItem item_) {
		outer = that;
		item = item_;
	}
	@Override public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1592590857_d6710e910c.access$4500(outer);
		// Location and item title always come from the item, not from the TrackInfo, and the
		// comment is always cleared.
		outer.trackLocation = item.location;
		if (trackInfo != null) {
			outer.trackTitle = trackInfo.title;
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
		} else {
			outer.trackTitle = "";
			outer.trackArtist = "";
			outer.trackAlbum = "";
		}
		outer.trackComment = "";
		outer.itemTitle = item.title;
		Audioplayer_1592590857_d6710e910c.access$4300(outer);
		outer.trackInfoRequested = true;
		Audioplayer_1592590857_d6710e910c.access$4700(outer);
		// All fields are set before dialog 2 is shown.
		outer.showDialog(2);
	}
}
