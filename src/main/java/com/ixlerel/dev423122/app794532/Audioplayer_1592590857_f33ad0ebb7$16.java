/*
 * Listener bound to one player and one AudioItem: it hands each load result, together with that
 * item, to the player's access$2900 and copies certain status messages into the player's
 * statusMessage.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f33ad0ebb7$16
    implements ResultLoader.ResultListener
{

    final Audioplayer_1592590857_f33ad0ebb7 audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_f33ad0ebb7$16(Audioplayer_1592590857_f33ad0ebb7 audioplayer_1592590857_f33ad0ebb7, AudioItem audioitem)
    {
        audioplayer = audioplayer_1592590857_f33ad0ebb7;
        item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        Audioplayer_1592590857_f33ad0ebb7.access$2900(audioplayer, item, loadresult);
    }

    @Override
    public final void onMessage(String s, int i)
    {
        // Only message codes -3 and -1 update statusMessage; every other code is ignored.
        if(i == -3 || i == -1)
            audioplayer.statusMessage = s;
    }
}
