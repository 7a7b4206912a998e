package com.ixlerel.dev423122.app794532;

/**
 * Shows the track info dialog without the artist, album and year.
 */
final class Audioplayer_1592590857_f9b346be7c$18 implements Runnable {
	/**
	 * Timeout path: the task is cancelled as well so a late result cannot open the dialog a second
	 * time.
	 */
	final Audioplayer_1592590857_f9b346be7c outer;
		final AudioItem item;
		Audioplayer_1592590857_f9b346be7c$18(Audioplayer_1592590857_f9b346be7c outerInstance, AudioItem item) {
		outer = outerInstance;
		this.item = item;
	}
			@Override
			public final void run() {

				// 3: track info progress dialog
				outer.removeDialog(3);
				outer.removeTrackInfoTimer();
				outer.cancelTrackInfoTask();

				// Only the title and description from the item are available without a track info
				// result.
				outer.trackInfoTitle = item.title;

				outer.trackInfoArtist = "";
				outer.trackInfoAlbum = "";
				outer.trackInfoYear = "";

				outer.trackInfoShoutcast = "";
				outer.trackInfoDescription = item.description;

				outer.setTrackInfoStrings();

				outer.showingTrackInfo = true;
				
				// 2: track info dialog
				outer.showDialog(2);
				
			}
}
