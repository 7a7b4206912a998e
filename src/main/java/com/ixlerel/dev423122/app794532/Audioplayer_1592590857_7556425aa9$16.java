/*
 * Passes a load task's result, together with the AudioItem captured at construction, to a static
 * method of the outer class. For status code -3 or -1, it stores the status text as the outer
 * object's errorMessage.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7556425aa9$16
	implements LoadTask.ResultListener
{

	Audioplayer_1592590857_7556425aa9$16(Audioplayer_1592590857_7556425aa9 audioplayer_1592590857_7556425aa, AudioItem audioitem)
	{
		outer = audioplayer_1592590857_7556425aa;
		item = audioitem;
	}

	@Override
	public final void onResult(LoadResult loadresult)
	{
        Audioplayer_1592590857_7556425aa9.access$2900(outer, item, loadresult);
    }

	@Override
    public final void onStatus(String s, int i)
	{
		if (i == -3 || i == -1)
			outer.errorMessage = s;
    }

    final Audioplayer_1592590857_7556425aa9 outer;
    final AudioItem item;


}
