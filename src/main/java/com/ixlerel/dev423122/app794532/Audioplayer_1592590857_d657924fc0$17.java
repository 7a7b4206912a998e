/*
 * Fills the outer instance's info fields from a TrackInfo for the captured item, then marks info
 * as shown and opens dialog 2 after removing dialog 3. A null TrackInfo leaves title, artist and
 * album as empty strings, and the comment is always cleared.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d657924fc0$17
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d657924fc0.access$4500(outer);
        outer.infoItemTitle = item.title;
        if(trackinfo != null)
        {
            outer.infoTitle = trackinfo.title;
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
        } else
        {
            outer.infoTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        outer.infoComment = "";
        outer.infoItemUrl = item.url;
        // Called only once every info field holds the new item's values, and before showingInfo is
        // set.
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d657924fc0.access$4300(outer);
        outer.showingInfo = true;
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d657924fc0.access$4700(outer);
        outer.showDialog(2);
    }

    Audioplayer_1592590857_d657924fc0$17(Audioplayer_1592590857_d657924fc0 audioplayer_1592590857_d657924fc0, AudioItem audioitem)
    {
        outer = audioplayer_1592590857_d657924fc0;
        item = audioitem;
    }

    final Audioplayer_1592590857_d657924fc0 outer;
    final AudioItem item;
}
