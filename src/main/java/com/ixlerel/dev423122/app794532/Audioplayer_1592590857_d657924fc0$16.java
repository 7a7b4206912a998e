/*
 * Forwards a stream-info result for the captured AudioItem to the outer instance, and on two
 * specific error codes keeps the error message in its lastStreamMessage.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d657924fc0$16
    implements StreamInfoTask2.ResultListener
{

    @Override
    public final void onResult(LoadResult loadresult)
    {
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d657924fc0.access$2900(outer, item, loadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 record the message; any other code is ignored.
        if(i == -3 || i == -1)
            outer.lastStreamMessage = s;
    }

    Audioplayer_1592590857_d657924fc0$16(Audioplayer_1592590857_d657924fc0 audioplayer_1592590857_d657924fc0, AudioItem audioitem)
    {
        outer = audioplayer_1592590857_d657924fc0;
        item = audioitem;
    }

    final Audioplayer_1592590857_d657924fc0 outer;
    final AudioItem item;
}
