/*
 * Track-info callback for one audio item: it removes dialog 3, calls access$4500, fills the
 * player's track fields from the item and the returned info, then calls access$4300 and
 * access$4700, sets showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ea79d679be$17 implements TrackInfoCallback
{
    final Audioplayer_1592590857_ea79d679be this$0;
    final AudioItem val$item;

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1592590857_ea79d679be.access$4500(this$0);
        this$0.trackTitle = val$item.title;
        // Null info leaves artist, album and year empty, so the dialog still opens with the item's
        // title and description.
        if(trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackYear = trackinfo.year;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        this$0.trackShoutcast = "";
        this$0.trackDescription = val$item.description;
        Audioplayer_1592590857_ea79d679be.access$4300(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1592590857_ea79d679be.access$4700(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1592590857_ea79d679be$17(Audioplayer_1592590857_ea79d679be player, AudioItem audioitem)
    {
        super();
        this$0 = player;
        val$item = audioitem;
    }
}
