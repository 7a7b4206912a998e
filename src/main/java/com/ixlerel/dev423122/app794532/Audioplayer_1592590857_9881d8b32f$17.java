/*
 * Callback that fills the outer object's info fields from a TrackInfo for one AudioItem and then
 * shows dialog 2. Title and source always come from the item; artist, album and genre come from
 * the TrackInfo, or become empty strings when it is null, and the comment is always cleared.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_9881d8b32f$17
    implements TrackInfoCallback
{

    Audioplayer_1592590857_9881d8b32f$17(Audioplayer_1592590857_9881d8b32f audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the fields change, and trackInfoReady is set only once they
        // are all assigned, just before dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1592590857_9881d8b32f.access$4500(this$0);
        this$0.infoTitle = item.title;
        if(trackinfo != null)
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
        this$0.infoSource = item.source;
        Audioplayer_1592590857_9881d8b32f.access$4300(this$0);
        this$0.trackInfoReady = true;
        Audioplayer_1592590857_9881d8b32f.access$4700(this$0);
        this$0.showDialog(2);
    }

    final Audioplayer_1592590857_9881d8b32f this$0;
    final AudioItem item;
}
