/*
 * Receives a load result and passes it, together with the stored item, to the owner's
 * applyLoadResult; on error it shows the message only for codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0f1ab04bfa$16
        implements StreamInfoTask2.ResultListener
{
    final Audioplayer_1592590857_0f1ab04bfa owner;
    final AudioItem item;

    Audioplayer_1592590857_0f1ab04bfa$16(Audioplayer_1592590857_0f1ab04bfa owner,
            AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result)
    {
        owner.applyLoadResult(item, result);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Any other error code is ignored, and the message shown before it stays.
        if(i == -3 || i == -1)
            owner.statusMessage = s;
    }
}
