/*
 * Forwards the outcome of a stream info task for one audio item to the activity: a result goes to
 * its track info handler, and some errors are recorded.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_21f4d32cc9$16 implements StreamInfoTask2.ResultListener
{
	
	@Override
	public final void onResult(LoadResult loadresult)
	{
		this$0.onTrackInfoLoaded(item, loadresult);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only error codes -3 and -1 keep the message in lastBadHtml; any other code is ignored.
		if (i == -3 || i == -1)
			this$0.lastBadHtml = s;
	}

	final Audioplayer_1592590857_21f4d32cc9 this$0;
	final AudioItem item;

	Audioplayer_1592590857_21f4d32cc9$16(Audioplayer_1592590857_21f4d32cc9 audioplayer_1592590857_21f4d32cc9, AudioItem audioitem)
	{
		this$0 = audioplayer_1592590857_21f4d32cc9;
		item = audioitem;
	}
}
