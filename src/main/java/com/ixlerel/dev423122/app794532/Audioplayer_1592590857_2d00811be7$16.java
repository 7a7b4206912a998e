/*
 * Forwards a track result for its audio item to the player; on a load error, only codes -3 and -1
 * store the returned html in the player's lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_2d00811be7$16
implements Callbacks.ResultListener
{
	final Audioplayer_1592590857_2d00811be7 audioplayer;
	final AudioItem item;
	
	Audioplayer_1592590857_2d00811be7$16(Audioplayer_1592590857_2d00811be7 player, AudioItem audioItem)
	{
		audioplayer = player;
		item = audioItem;
	}

	@Override
	public final void onTrackResult(TrackResult result) 
	{
			audioplayer.onTrackInfoLoaded(item, result);
	}
	
	@Override
	public final void onLoadError(String html, int responseCode)
	{
		if (responseCode == -3
				|| responseCode == -1)
		{
			audioplayer.lastBadHtml = html;
		}
	}
}
