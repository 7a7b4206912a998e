/*
 * Receives looked-up track info for one AudioItem. It closes dialog 3, then fills the outer
 * activity's track-info fields and shows dialog 2. Title and description always come from the
 * item. Artist, album and year come from trackinfo, or are blanked when it is null.
 * showingTrackInfo is set before the dialog opens.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f91e42832a$17
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1592590857_f91e42832a.access$4500(outer);
        outer.trackInfoTitle = item.title;
        if(trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // The shoutcast field is cleared on both branches, so an earlier value never shows for
        // this item.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1592590857_f91e42832a.access$4300(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1592590857_f91e42832a.access$4700(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1592590857_f91e42832a outer;
    final AudioItem item;

    Audioplayer_1592590857_f91e42832a$17(Audioplayer_1592590857_f91e42832a audioplayer_1592590857_f91e42832a, AudioItem audioitem)
    {
        outer = audioplayer_1592590857_f91e42832a;
        item = audioitem;
    }
}
