/*
 * On receiving track info, closes dialog 3, refills the outer object's track fields from the item
 * and the info, sets showingInfo, refreshes, then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f47e847591$17 implements TrackInfoCallback {
	final AudioItem item;
	final Audioplayer_1592590857_f47e847591 outer;
	
	Audioplayer_1592590857_f47e847591$17(Audioplayer_1592590857_f47e847591 outer, AudioItem object) {
		this.outer = outer;
		this.item = object;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo info) {
		outer.removeDialog(3);
		outer.resetTrackInfo();
		outer.trackTitle = item.title;
		// A null info gives empty artist, album and genre, so values from an earlier track never
		// carry over.
		if (info != null) {
			outer.artist = info.artist;
			outer.album = info.album;
			outer.genre = info.genre;
		} else {
			outer.artist = "";
			outer.album = "";
			outer.genre = "";
		}
		outer.comment = "";
		outer.path = item.path;
		outer.updateTrackFields();
		outer.showingInfo = true;
		outer.refreshTrackInfo();
		outer.showDialog(2);
	}
	
}
