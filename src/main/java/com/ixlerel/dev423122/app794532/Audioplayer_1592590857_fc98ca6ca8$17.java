/*
 * Fills the outer object's track fields from the captured item and the returned TrackInfo, marks
 * the info ready and switches from dialog 3 to dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_fc98ca6ca8$17 implements TrackInfoCallback
{
    Audioplayer_1592590857_fc98ca6ca8$17(Audioplayer_1592590857_fc98ca6ca8 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result)
    {
        outer.removeDialog(3);
        Audioplayer_1592590857_fc98ca6ca8.access$4500(outer);
        outer.trackTitle = item.title;
        // When there is no TrackInfo, artist, album and genre become empty strings rather than
        // keeping the previous track's values.
        if (result != null)
        {
            outer.trackArtist = result.artist;
            outer.trackAlbum = result.album;
            outer.trackGenre = result.genre;
        } 
        else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        } 
        // The comment is always cleared, because TrackInfo supplies no comment here.
        outer.trackComment = "";
        outer.trackLocation = item.location;
        Audioplayer_1592590857_fc98ca6ca8.access$4300(outer);
        // Set before access$4700 and showDialog(2), so both run with the info already marked
        // ready.
        outer.trackInfoReady = true;
        Audioplayer_1592590857_fc98ca6ca8.access$4700(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1592590857_fc98ca6ca8 outer;
    final AudioItem item;
}
