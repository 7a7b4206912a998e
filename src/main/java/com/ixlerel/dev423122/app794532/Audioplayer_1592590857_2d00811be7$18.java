/*
 * Shows track-info dialog 2 for one audio item without looked-up details: dialog 3 is removed and
 * the remote-control timer restarted, then only the title and description come from the item and
 * the other fields are blanked.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_2d00811be7$18
		implements Runnable
{
	final Audioplayer_1592590857_2d00811be7 audioplayer;
	final AudioItem item;
	
	Audioplayer_1592590857_2d00811be7$18(Audioplayer_1592590857_2d00811be7 player,
			AudioItem audioItem)
	{
		audioplayer = player;
		item = audioItem;
	}
	
	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		audioplayer.stopRemoteControlTimer();
		audioplayer.startRemoteControlTimer();
		
		audioplayer.trackInfoTitle = item.title;
		audioplayer.trackInfoArtist = "";
		audioplayer.trackInfoAlbum = "";
		audioplayer.trackInfoYear = "";
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		audioplayer.startTrackInfoDialogTimer();
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}
}
