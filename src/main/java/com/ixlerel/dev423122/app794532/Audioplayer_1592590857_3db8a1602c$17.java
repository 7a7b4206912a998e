/*
 * Callback that fills the outer screen's track-info fields from a TrackInfo and the item,
 * refreshes and shows those views, then replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_3db8a1602c$17
	implements TrackInfoCallback {
	
	Audioplayer_1592590857_3db8a1602c$17(
		Audioplayer_1592590857_3db8a1602c this$0, AudioItem val$item
	) {
		outer = this$0;
		item = val$item;
	}

	@Override
	public final void onTrackInfo(TrackInfo ti) {
		outer.removeDialog(3);
		// Cleared before filling, so no values from an earlier item remain.
		Audioplayer_1592590857_3db8a1602c.clearTrackInfo(outer);
		outer.trackInfoTitle = item.title;
		if (ti != null) {
			outer.trackInfoArtist = ti.artist;
			outer.trackInfoAlbum = ti.album;
			outer.trackInfoYear = ti.year;
		} else {
			outer.trackInfoYear = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoArtist = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		// The fields are set before the views are updated and the dialog is shown, so both display
		// the new values.
		Audioplayer_1592590857_3db8a1602c.updateTrackInfoViews(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1592590857_3db8a1602c.showTrackInfoViews(outer);
		outer.showDialog(2);
	}
	
	final AudioItem item;
	final Audioplayer_1592590857_3db8a1602c outer;
}
