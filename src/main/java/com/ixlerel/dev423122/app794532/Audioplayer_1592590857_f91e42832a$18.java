/*
 * Shows the track-info dialog for an item when no details are available. It closes dialog 3 and
 * fills title and description from the item. It blanks artist, album, year and shoutcast, sets
 * showingTrackInfo, then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f91e42832a$18
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1592590857_f91e42832a.access$4500(outer);
        // Unlike the TrackInfoCallback path, access$4700 runs here before the fields are filled.
        Audioplayer_1592590857_f91e42832a.access$4700(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1592590857_f91e42832a.access$4300(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1592590857_f91e42832a outer;
    final AudioItem item;

    Audioplayer_1592590857_f91e42832a$18(Audioplayer_1592590857_f91e42832a audioplayer_1592590857_f91e42832a, AudioItem audioitem)
    {
        outer = audioplayer_1592590857_f91e42832a;
        item = audioitem;
    }
}
