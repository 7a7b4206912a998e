/*
 * Listens for the stream-info result of one AudioItem: a result goes to the activity's
 * onMetadataLoaded together with that item, and an error keeps its html in lastBadHtml only for
 * codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_4a4f48cd65$16 implements StreamInfoTask2.ResultListener
{
    final Audioplayer_1592590857_4a4f48cd65 outer;
    final AudioItem item;

    Audioplayer_1592590857_4a4f48cd65$16(Audioplayer_1592590857_4a4f48cd65 activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onError(String html, int errorCode)
    {
        // Any other error code is dropped with no effect.
        if ((errorCode == -3) || (errorCode == -1))
            outer.lastBadHtml = html;
    }

    @Override
    public final void onResult(LoadResult result)
    {
        outer.onMetadataLoaded(item, result);
    }
}
