/*
 * Fills the player's track-info fields for one audio item and shows dialog 2, after removing
 * dialog 3 and stopping the remote-control timer. Title and description always come from the item,
 * and the shoutcast field is always blanked.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_2d00811be7$17
	implements TrackInfoCallback
{
			final Audioplayer_1592590857_2d00811be7 audioplayer;
			final AudioItem item;
			
			Audioplayer_1592590857_2d00811be7$17(Audioplayer_1592590857_2d00811be7 player,
					AudioItem audioItem)
			{
				audioplayer = player;
				item = audioItem;
			}
			
			@Override
			public final void onTrackInfo(TrackInfo trackInfo)
			{
				audioplayer.removeDialog(3);
				audioplayer.stopRemoteControlTimer();
				// With no track info, the artist, album and year are blanked, so the dialog still
				// shows the item's own title and description.
				if (trackInfo != null)
				{
					audioplayer.trackInfoTitle = item.title;
					audioplayer.trackInfoArtist = trackInfo.artist;
					audioplayer.trackInfoAlbum = trackInfo.album;
					audioplayer.trackInfoYear = trackInfo.year;
					audioplayer.trackInfoShoutcast = "";
					audioplayer.trackInfoDescription = item.description;
					audioplayer.startTrackInfoDialogTimer();
					audioplayer.showingTrackInfo = true;
					audioplayer.startRemoteControlTimer();
					audioplayer.showDialog(2);
				}
				else
				{
					audioplayer.trackInfoTitle = item.title;
					audioplayer.trackInfoArtist = "";
					audioplayer.trackInfoAlbum = "";
					audioplayer.trackInfoYear = "";
					audioplayer.trackInfoShoutcast = "";
					audioplayer.trackInfoDescription = item.description;
					audioplayer.startTrackInfoDialogTimer();
					audioplayer.showingTrackInfo = true;
					audioplayer.startRemoteControlTimer();
					audioplayer.showDialog(2);
				}
			}
}
