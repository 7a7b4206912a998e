/*
 * When track info arrives, closes dialog 3, ends the loading state and fills the outer player's
 * track info fields from the item and the result, using empty strings for artist, album and year
 * when the result is null. The view is then refreshed and showingTrackInfo set before dialog 2 is
 * prepared and shown.
 */
package com.ixlerel.dev423122.app794532;

// Track Info
final class Audioplayer_1592590857_adb4ce2fe9$17 implements TrackInfoCallback {
	Audioplayer_1592590857_adb4ce2fe9$17(final Audioplayer_1592590857_adb4ce2fe9 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	final Audioplayer_1592590857_adb4ce2fe9 outer;
	final AudioItem item;
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.finishTrackInfoLoading();
		outer.trackInfoTitle = item.title;
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.reloadTrackInfoView();
		outer.showingTrackInfo = true;
		outer.prepareTrackInfoDialog();
		outer.showDialog(2);
	}

}
