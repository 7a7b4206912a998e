/*
 * Runnable that fills the player's info panel from the item alone. It keeps the title and
 * description, blanks artist, album, genre and comment, and then shows the panel and dialog 2 the
 * same way the track-info callback does.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_297265faae$18
    implements Runnable
{

    final Audioplayer_1592590857_297265faae this$0;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1592590857_297265faae.resetTrackInfo(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1592590857_297265faae.refreshTrackViews(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1592590857_297265faae.showTrackPanel(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1592590857_297265faae$18(Audioplayer_1592590857_297265faae audioplayer_1592590857_297265faae, AudioItem audioitem)
    {
        this$0 = audioplayer_1592590857_297265faae;
        val$item = audioitem;
    }
}
