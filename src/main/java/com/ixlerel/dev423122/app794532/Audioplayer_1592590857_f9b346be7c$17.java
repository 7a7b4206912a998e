/*
 * Track-info callback for one AudioItem that fills the outer object's track-info fields, then
 * swaps the progress dialog for the track info dialog.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f9b346be7c$17 implements TrackInfoCallback {
	final Audioplayer_1592590857_f9b346be7c outer;
	final AudioItem item;
	Audioplayer_1592590857_f9b346be7c$17(Audioplayer_1592590857_f9b346be7c outerInstance, AudioItem item) {
		outer = outerInstance;
		this.item = item;
	}
			@Override
			public final void onTrackInfo(TrackInfo result) {

				// 3: track info progress dialog
				outer.removeDialog(3);
				outer.removeTrackInfoTimer();

				// Title and description always come from the item, whatever the result.
				outer.trackInfoTitle = item.title;
				
				// A null result sets artist, album and year to empty strings, so values from an
				// earlier track are not shown.
				if (result != null) {
					outer.trackInfoArtist = result.artist;
					outer.trackInfoAlbum = result.album;
					outer.trackInfoYear = result.year;
				} else {
					outer.trackInfoArtist = "";
					outer.trackInfoAlbum = "";
					outer.trackInfoYear = "";
				}

				outer.trackInfoShoutcast = "";
				outer.trackInfoDescription = item.description;

				outer.setTrackInfoStrings();

				outer.showingTrackInfo = true;

				// The task is cancelled only after the fields are set.
				outer.cancelTrackInfoTask();
				
				// 2: track info dialog
				outer.showDialog(2);
			}
}
