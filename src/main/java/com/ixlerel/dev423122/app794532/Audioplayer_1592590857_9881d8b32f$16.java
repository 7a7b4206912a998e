/*
 * Listener that forwards a stream-info result for one AudioItem to access$2900 on the outer object
 * along with that item, and on an error keeps the message only for codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_9881d8b32f$16
    implements StreamInfoTask2.ResultListener
{

    Audioplayer_1592590857_9881d8b32f$16(Audioplayer_1592590857_9881d8b32f audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        Audioplayer_1592590857_9881d8b32f.access$2900(this$0, item, loadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Other error codes leave lastStatusMessage unchanged.
        if(i == -3 || i == -1)
            this$0.lastStatusMessage = s;
    }

    final Audioplayer_1592590857_9881d8b32f this$0;
    final AudioItem item;
}
