package com.ixlerel.dev423122.app794532;

/**
 * Listener for a stream info request about item, forwarding the result to the outer activity.
 */
final class Audioplayer_1592590857_f91e42832a$16
    implements StreamInfoTask2.ResultListener
{

    @Override
    public final void onResult(LoadResult result)
    {
        outer.onTrackInfoLoaded(item, result);
    }

    @Override
    public final void onError(String html, int errorCode)
    {
        // Only status codes -3 and -1 carry text stored as the last bad HTML; other codes are
        // ignored.
        if(errorCode == -3 || errorCode == -1)
            outer.lastBadHtml = html;
    }

    final Audioplayer_1592590857_f91e42832a outer;
    final AudioItem item;

    Audioplayer_1592590857_f91e42832a$16(Audioplayer_1592590857_f91e42832a activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }
}
