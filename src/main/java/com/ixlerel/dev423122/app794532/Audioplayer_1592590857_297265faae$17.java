/*
 * Track-info callback for one AudioItem. It removes dialog 3, then fills the player's info fields
 * with the title and description from the item and with artist, album and genre from the result,
 * or empty strings when the result is null. It then refreshes the track views, marks track info as
 * showing, shows the track panel and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_297265faae$17
    implements TrackInfoCallback
{

    final Audioplayer_1592590857_297265faae this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before any field changes.
        this$0.removeDialog(3);
        Audioplayer_1592590857_297265faae.resetTrackInfo(this$0);
        this$0.infoTitle = val$item.title;
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        // The fields are all assigned before refreshTrackViews is called.
        Audioplayer_1592590857_297265faae.refreshTrackViews(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1592590857_297265faae.showTrackPanel(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1592590857_297265faae$17(Audioplayer_1592590857_297265faae audioplayer_1592590857_297265faae, AudioItem audioitem)
    {
        this$0 = audioplayer_1592590857_297265faae;
        val$item = audioitem;
    }
}
