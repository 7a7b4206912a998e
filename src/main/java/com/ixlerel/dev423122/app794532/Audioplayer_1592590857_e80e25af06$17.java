/*
 * Fills the outer player's track fields for one item from fetched metadata, then replaces dialog 3
 * with dialog 2. The fields are reset, set, applied and refreshed, with infoReady set, before
 * showDialog, so dialog 2 opens with the new values.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e80e25af06$17 implements TrackMetadataListener
{
	final Audioplayer_1592590857_e80e25af06 outer;
	final AudioItem item;

	Audioplayer_1592590857_e80e25af06$17(Audioplayer_1592590857_e80e25af06 audioPlayer, AudioItem audioItem)
	{
		outer = audioPlayer;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackMetadata trackInfo)
	{
		outer.removeDialog(3);
		Audioplayer_1592590857_e80e25af06.resetTrackFields(outer);
		outer.trackTitle = item.title;
		// Null metadata leaves artist, album and info empty.
		if (trackInfo != null)
		{
			outer.artistName = trackInfo.artist;
			outer.albumName = trackInfo.album;
			outer.extraInfo = trackInfo.info;
		}
		else
		{
			outer.artistName = "";
			outer.albumName = "";
			outer.extraInfo = "";
		}
		outer.subtitle = "";
		outer.trackPath = item.path;
		Audioplayer_1592590857_e80e25af06.applyTrackFields(outer);
		outer.infoReady = true;
		Audioplayer_1592590857_e80e25af06.refreshTrackView(outer);
		outer.showDialog(2);
	}
}
