/*
 * Track-info callback. It removes dialog 3, fills the outer object's info fields from the
 * AudioItem and the returned TrackInfo, then sets showTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_36b1651044$17
        implements TrackInfoCallback
{
    Audioplayer_1592590857_36b1651044$17(Audioplayer_1592590857_36b1651044 outer, AudioItem item1)
    {
        this.outer = outer;
        item = item1;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        outer.removeDialog(3);
        Audioplayer_1592590857_36b1651044.access$4500(outer);
        outer.infoTitle = item.title;
        // A null TrackInfo blanks artist, album and genre, so values from an earlier track are not
        // carried over.
        if (info != null)
        {
            outer.infoArtist = info.artist;
            outer.infoAlbum = info.album;
            outer.infoGenre = info.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoSource = item.source;
        Audioplayer_1592590857_36b1651044.access$4300(outer);
        outer.showTrackInfo = true;
        Audioplayer_1592590857_36b1651044.access$4700(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1592590857_36b1651044 outer;
    final AudioItem item;
}
