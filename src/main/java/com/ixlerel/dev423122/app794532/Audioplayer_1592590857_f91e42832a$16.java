package com.ixlerel.dev423122.app794532;

/**
 * Listener for a stream info request about item, forwarding the result to the outer activity.
 */
final class Audioplayer_1592590857_f91e42832a$16
    implements StreamInfoTask2.ResultListener
{

    @Override
    public final void onResult(LoadResult loadresult)
    {
        outer.onTrackInfoLoaded(item, loadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only status codes -3 and -1 carry text stored as the now-playing HTML; other codes are
        // ignored.
        if(i == -3 || i == -1)
            outer.lastNowPlayingHtml = s;
    }

    final Audioplayer_1592590857_f91e42832a outer;
    final AudioItem item;

    Audioplayer_1592590857_f91e42832a$16(Audioplayer_1592590857_f91e42832a audioplayer_1592590857_f91e42832a, AudioItem audioitem)
    {
        outer = audioplayer_1592590857_f91e42832a;
        item = audioitem;
    }
}
