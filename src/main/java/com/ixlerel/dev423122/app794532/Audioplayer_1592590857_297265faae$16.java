/*
 * Result listener bound to one player instance and one AudioItem. It hands a stream info result to
 * the player's applyLoadResult, and records the message only for error codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_297265faae$16 implements StreamInfoTask2.ResultListener
{

    final Audioplayer_1592590857_297265faae this$0;
    final AudioItem val$item;

    @Override
    public final void onError(String s, int i)
    {
        // Other error codes leave streamStatus unchanged.
        if (i == -3 || i == -1)
        {
            this$0.streamStatus = s;
        }
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        Audioplayer_1592590857_297265faae.applyLoadResult(this$0, val$item, loadresult);
    }

    Audioplayer_1592590857_297265faae$16(Audioplayer_1592590857_297265faae audioplayer_1592590857_297265faae, AudioItem audioitem)
    {
        this$0 = audioplayer_1592590857_297265faae;
        val$item = audioitem;
    }
}
