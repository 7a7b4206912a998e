/*
 * Runnable that opens the track-info dialog for one audio item without looked-up info: after
 * removing dialog 3 and calling access$4500 and access$4700, it takes title and description from
 * the item, blanks the other track fields, calls access$4300, sets showingTrackInfo and shows
 * dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ea79d679be$18 implements Runnable
{
    final Audioplayer_1592590857_ea79d679be this$0;
    final AudioItem val$item;

    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1592590857_ea79d679be.access$4500(this$0);
        Audioplayer_1592590857_ea79d679be.access$4700(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackYear = "";
        this$0.trackShoutcast = "";
        this$0.trackDescription = val$item.description;
        Audioplayer_1592590857_ea79d679be.access$4300(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audioplayer_1592590857_ea79d679be$18(Audioplayer_1592590857_ea79d679be player, AudioItem audioitem)
    {
        super();
        this$0 = player;
        val$item = audioitem;
    }
}
