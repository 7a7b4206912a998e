/*
 * Fills the player's track-info fields from one item alone, with artist, album, year and shoutcast
 * set to empty strings, then refreshes the views and shows the panel. It follows the same steps in
 * the same order as the TrackInfoCallback in $17 when that callback gets a null result.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7c28e8c371$18 implements Runnable {

	Audioplayer_1592590857_7c28e8c371$18(Audioplayer_1592590857_7c28e8c371 aplayer, AudioItem item) {
		outer = aplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Fallback with no lookup data: only title and description from the item are shown.
		outer.removeDialog(3);
		Audioplayer_1592590857_7c28e8c371.resetTrackInfo(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audioplayer_1592590857_7c28e8c371.updateTrackInfoViews(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1592590857_7c28e8c371.prepareTrackInfoPanel(outer);
		outer.showDialog(2);
	}

	final Audioplayer_1592590857_7c28e8c371 outer;
	final AudioItem item;
}
