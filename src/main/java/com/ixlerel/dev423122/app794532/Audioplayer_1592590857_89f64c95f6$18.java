/*
 * Shows the same dialog 2 as the TrackInfoCallback path, but with only the item's title and
 * description; artist, album, year and shoutcast are cleared. Unlike that path, access$4700 runs
 * here before the fields are set.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_89f64c95f6$18 implements Runnable
{
	final Audioplayer_1592590857_89f64c95f6 outer;
	final AudioItem item;

	Audioplayer_1592590857_89f64c95f6$18(Audioplayer_1592590857_89f64c95f6 player, AudioItem audioItem)
	{
		outer = player;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1592590857_89f64c95f6.access$4500(outer);
		Audioplayer_1592590857_89f64c95f6.access$4700(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audioplayer_1592590857_89f64c95f6.access$4300(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
