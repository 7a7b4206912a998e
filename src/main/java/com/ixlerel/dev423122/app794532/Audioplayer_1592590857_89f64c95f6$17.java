/*
 * Fills the player's track-info fields for one item and then swaps dialog 3 for dialog 2. Title
 * and description always come from the item, and the shoutcast field is always cleared. A null
 * TrackInfo leaves artist, album and year as empty strings.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_89f64c95f6$17 implements TrackInfoCallback
{
	final Audioplayer_1592590857_89f64c95f6 outer;
	final AudioItem item;

	Audioplayer_1592590857_89f64c95f6$17(Audioplayer_1592590857_89f64c95f6 player, AudioItem audioItem)
	{
		outer = player;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		Audioplayer_1592590857_89f64c95f6.access$4500(outer);
		outer.trackInfoTitle = item.title;
		if (trackInfo != null)
		{
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audioplayer_1592590857_89f64c95f6.access$4300(outer);
		// Set before access$4700 and showDialog(2) run.
		outer.showingTrackInfo = true;
		Audioplayer_1592590857_89f64c95f6.access$4700(outer);
		outer.showDialog(2);
	}
}
