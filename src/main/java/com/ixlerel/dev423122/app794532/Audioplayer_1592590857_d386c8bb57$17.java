/*
 * Handles track information arriving for one AudioItem: it removes dialog 3, fills the outer
 * object's title, artist, album, genre, lyrics and path fields, marks infoLoaded and then shows
 * dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d386c8bb57$17 implements TrackInfoCallback {
	final Audioplayer_1592590857_d386c8bb57 outer;
	final AudioItem audioItem;

	Audioplayer_1592590857_d386c8bb57$17(Audioplayer_1592590857_d386c8bb57 outer, AudioItem audioItem)
	{
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		Audioplayer_1592590857_d386c8bb57.access$4500(outer);
		outer.title = audioItem.title;
		// A null TrackInfo still leads to dialog 2, with artist, album and genre set to empty
		// strings rather than kept from an earlier item.
		if (trackInfo != null)
		{
			outer.artist = trackInfo.artist;
			outer.album = trackInfo.album;
			outer.genre = trackInfo.genre;
		}
		else
		{
			outer.artist = "";
			outer.album = "";
			outer.genre = "";
		}
		outer.lyrics = "";
		outer.path = audioItem.path;
		Audioplayer_1592590857_d386c8bb57.access$4300(outer);
		outer.infoLoaded = true;
		// Here access$4700 runs after the fields and infoLoaded are set, the reverse of the order
		// in the Runnable of $18.
		Audioplayer_1592590857_d386c8bb57.access$4700(outer);
		outer.showDialog(2);
	}
}
