/*
 * Fills the player's track-info fields when a lookup returns. Title and description always come
 * from the item, artist, album and year come from the result or become empty strings when it is
 * null, and the shoutcast field is cleared. It then refreshes the views, marks the panel as
 * showing, prepares it and replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7c28e8c371$17 implements TrackInfoCallback {

	Audioplayer_1592590857_7c28e8c371$17(Audioplayer_1592590857_7c28e8c371 aplayer, AudioItem item) {
		outer = aplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo newTrackInfo) {
		outer.removeDialog(3);
		Audioplayer_1592590857_7c28e8c371.resetTrackInfo(outer);
		outer.trackInfoTitle = item.title;	
		if (newTrackInfo != null) {
			outer.trackInfoArtist = newTrackInfo.artist;
			outer.trackInfoAlbum = newTrackInfo.album;
			outer.trackInfoYear  = newTrackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear  = "";
		}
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
