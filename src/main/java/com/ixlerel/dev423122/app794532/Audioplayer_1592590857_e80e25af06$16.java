/*
 * Passes a track info fetch result for one item, together with the player, to handleLoadResult; on
 * failure it stores the message on the player only for error codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e80e25af06$16 implements TrackInfoFetcher.ResultListener
{
	final Audioplayer_1592590857_e80e25af06 outer;
	final AudioItem item;

	Audioplayer_1592590857_e80e25af06$16(Audioplayer_1592590857_e80e25af06 audioPlayer, AudioItem audioItem)
	{
		outer = audioPlayer;
		item = audioItem;
	}

	@Override
	public final void onLoadResult(TrackInfo trackInfo)
	{
		Audioplayer_1592590857_e80e25af06.handleLoadResult(outer, item, trackInfo);
	}

	@Override
	public final void onFailure(String message, int errorCode)
	{
		if (errorCode == -3 || errorCode == -1)
		{
			outer.errorMessage = message;
		}
	}
}
