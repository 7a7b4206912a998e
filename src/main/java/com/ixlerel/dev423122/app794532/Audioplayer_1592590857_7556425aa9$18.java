/*
 * Shows dialog 2 for a captured AudioItem with only its title and URL filled in, and clears album,
 * artist, year and comment. Like the track-info callback, it removes dialog 3 first, but it uses
 * no fetched info.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7556425aa9$18
	implements Runnable
{
	Audioplayer_1592590857_7556425aa9$18(Audioplayer_1592590857_7556425aa9 audioplayer_1592590857_7556425aa, AudioItem audioitem)
	{
		outer = audioplayer_1592590857_7556425aa;
		item = audioitem;
	}
	@Override
	public final void run()
	{
		outer.removeDialog(3);
        Audioplayer_1592590857_7556425aa9.access$4500(outer);
        Audioplayer_1592590857_7556425aa9.access$4700(outer);
		outer.trackTitle = item.title;
		outer.trackAlbum = "";
		outer.trackArtist = "";
		outer.trackYear = "";
		outer.trackComment = "";
		outer.trackUrl = item.url;
        Audioplayer_1592590857_7556425aa9.access$4300(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
	final Audioplayer_1592590857_7556425aa9 outer;
	final AudioItem item;
}
