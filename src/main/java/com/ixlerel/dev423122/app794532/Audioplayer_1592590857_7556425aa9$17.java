/*
 * Handles fetched track info for a captured AudioItem. It fills the outer object's track fields,
 * taking title and URL from the item and album, artist and year from the info, then replaces
 * dialog 3 with dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7556425aa9$17
	implements TrackInfoCallback
{

	Audioplayer_1592590857_7556425aa9$17(Audioplayer_1592590857_7556425aa9 audioplayer_1592590857_7556425aa, AudioItem audioitem)
	{
		outer = audioplayer_1592590857_7556425aa;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		outer.removeDialog(3);
        Audioplayer_1592590857_7556425aa9.access$4500(outer);
		outer.trackTitle = item.title;
		// A null result still shows the dialog; album, artist and year are left blank rather than
		// the step being aborted.
		if (trackinfo != null)
		{
			outer.trackAlbum = trackinfo.album;
			outer.trackArtist = trackinfo.artist;
			outer.trackYear = trackinfo.year;
		} else
		{
			outer.trackAlbum = "";
			outer.trackArtist = "";
			outer.trackYear = "";
		}
		outer.trackComment = "";
		outer.trackUrl = item.url;
        Audioplayer_1592590857_7556425aa9.access$4300(outer);
		outer.showingTrackInfo = true;
        Audioplayer_1592590857_7556425aa9.access$4700(outer);
		outer.showDialog(2);
	}

	final Audioplayer_1592590857_7556425aa9 outer;
	final AudioItem item;
}
