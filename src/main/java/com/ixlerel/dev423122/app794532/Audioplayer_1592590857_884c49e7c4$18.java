/*
 * Runnable for one AudioItem that removes dialog 3 and shows dialog 2 with only the item's title
 * and location, clearing artist, album, genre and comment. Unlike the track-info callback, it
 * calls access$4700 before filling the fields instead of after.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_884c49e7c4$18 implements Runnable
{
    final Audioplayer_1592590857_884c49e7c4 this$0;
    final AudioItem val$item;

    Audioplayer_1592590857_884c49e7c4$18(Audioplayer_1592590857_884c49e7c4 audioplayer_1592590857_884c49e7c4, AudioItem audioitem)
    {
        this$0 = audioplayer_1592590857_884c49e7c4;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1592590857_884c49e7c4.access$4500(this$0);
        Audioplayer_1592590857_884c49e7c4.access$4700(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoLocation = val$item.location;
        Audioplayer_1592590857_884c49e7c4.access$4300(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
