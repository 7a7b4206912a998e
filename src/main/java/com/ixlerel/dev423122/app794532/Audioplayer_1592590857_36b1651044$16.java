/*
 * Result listener bound to an outer Audioplayer_1592590857_36b1651044 and an AudioItem. A result
 * is passed with both to access$2900; an error of type -3 or -1 stores its description in
 * outer.streamDescription, and other error types are ignored.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_36b1651044$16
        implements StreamInfoTask2.ResultListener
{
    Audioplayer_1592590857_36b1651044$16(Audioplayer_1592590857_36b1651044 outer, AudioItem item1)
    {
        this.outer = outer;
        item = item1;
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        Audioplayer_1592590857_36b1651044.access$2900(outer, item, loadresult);
    }

    @Override
    public final void onError(String description, int type)
    {
        if (type == -3 || type == -1)
        {
            outer.streamDescription = description;
        }
    }

    final Audioplayer_1592590857_36b1651044 outer;
    final AudioItem item;
}
