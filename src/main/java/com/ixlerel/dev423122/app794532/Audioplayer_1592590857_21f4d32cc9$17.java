/*
 * Takes the looked-up track info for one audio item and fills the activity's track info fields
 * from it and from the item. It then notifies the listeners and shows the info dialog.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_21f4d32cc9$17 implements TrackInfoCallback
{
	final Audioplayer_1592590857_21f4d32cc9 this$0;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		this$0.destroyTrackInfoLoader();
		this$0.trackInfoTitle = item.title;
		// A null result still opens the dialog, with artist, album and year set to empty strings.
		if (trackinfo != null)
		{
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else
		{
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = item.description;
		this$0.updateTrackInfoListeners();
		this$0.showingTrackInfo = true;
		this$0.prepareTrackInfoDialog();
		this$0.showDialog(2);
	}

	Audioplayer_1592590857_21f4d32cc9$17(Audioplayer_1592590857_21f4d32cc9 audioplayer_1592590857_21f4d32cc9, AudioItem audioitem)
	{
		this$0 = audioplayer_1592590857_21f4d32cc9;
		item = audioitem;
	}
}
