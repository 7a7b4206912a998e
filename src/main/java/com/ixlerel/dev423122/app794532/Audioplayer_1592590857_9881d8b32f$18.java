/*
 * Runnable that fills the outer object's info fields for one AudioItem with only its title and
 * source, blanking artist, album, genre and comment, then shows dialog 2 as the TrackInfo callback
 * does for a null result.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_9881d8b32f$18
    implements Runnable
{

    Audioplayer_1592590857_9881d8b32f$18(Audioplayer_1592590857_9881d8b32f audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1592590857_9881d8b32f.access$4500(this$0);
        // Unlike that callback, access$4700 runs here before the fields are set rather than after
        // trackInfoReady.
        Audioplayer_1592590857_9881d8b32f.access$4700(this$0);
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoSource = item.source;
        Audioplayer_1592590857_9881d8b32f.access$4300(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }

    final Audioplayer_1592590857_9881d8b32f this$0;
    final AudioItem item;
}
