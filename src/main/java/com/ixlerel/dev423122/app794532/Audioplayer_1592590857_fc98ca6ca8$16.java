/*
 * Passes a stream-info result for the captured item to access$2900 on the outer object. On error
 * it stores the message in outer.streamErrorMessage only for codes -3 and -1, and ignores all
 * other codes.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_fc98ca6ca8$16 implements StreamInfoTask2.ResultListener
{
    Audioplayer_1592590857_fc98ca6ca8$16(Audioplayer_1592590857_fc98ca6ca8 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result)
    {
        Audioplayer_1592590857_fc98ca6ca8.access$2900(outer, item, result);
    }

    @Override
    public final void onError(java.lang.String result, int errorCode)
    {
        if (errorCode == -3 || errorCode == -1)
            outer.streamErrorMessage = result;
    }

    final Audioplayer_1592590857_fc98ca6ca8 outer;
    final AudioItem item;
}
