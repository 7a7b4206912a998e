/*
 * Fills the activity's track info fields for one audio item without any looked-up info, then
 * notifies the listeners and shows the info dialog.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_21f4d32cc9$18
	implements Runnable
{

	@Override
	public final void run()
	{
		// The same steps as the callback version.
		this$0.removeDialog(3);
		this$0.destroyTrackInfoLoader();
		this$0.trackInfoTitle = item.title;
		// Artist, album and year are always blanked here, as in the null-result branch of the $17
		// callback.
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = item.description;
		this$0.updateTrackInfoListeners();
		this$0.showingTrackInfo = true;
		this$0.prepareTrackInfoDialog();
		this$0.showDialog(2);
	}

	final Audioplayer_1592590857_21f4d32cc9 this$0;
	final AudioItem item;

	Audioplayer_1592590857_21f4d32cc9$18(Audioplayer_1592590857_21f4d32cc9 audioplayer_1592590857_21f4d32cc9, AudioItem audioitem)
	{
		this$0 = audioplayer_1592590857_21f4d32cc9;
		item = audioitem;
	}
}
