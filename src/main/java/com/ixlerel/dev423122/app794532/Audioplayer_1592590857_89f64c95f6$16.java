/*
 * Passes a stream-info result for one audio item to the player's loadTrackInfo. On error, only
 * statuses -3 and -1 store the text in the player's lastBad7Html; any other error is dropped.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_89f64c95f6$16 implements StreamInfoTask2.ResultListener {
	final Audioplayer_1592590857_89f64c95f6 outer;
	final AudioItem item;

	Audioplayer_1592590857_89f64c95f6$16(Audioplayer_1592590857_89f64c95f6 player, AudioItem audioItem)
	{
		outer = player;
		item = audioItem;
	}

	@Override
	public final void onResult(LoadResult result)
	{
		outer.loadTrackInfo(item, result);
	}

	@Override
	public final void onError(String text, int status)
	{
		if ((status == -3) || (status == -1))
			outer.lastBad7Html = text;
	}
}
