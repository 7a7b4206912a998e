/*
 * A track info callback bound to an activity and an audio item. It closes dialog 3 and fills the
 * activity's trackInfo fields: the title and description come from the item, artist, album and
 * year come from the received TrackInfo, or are blank when it is null, and the Shoutcast field is
 * always cleared. It then calls access$4300, sets showingTrackInfo, calls access$4700 and opens
 * dialog 2.
 */
package com.ixlerel.dev423122.app794532;

// Referenced classes of package com.ixlerel.dev423122.app794532:
//            TrackInfoCallback, TrackInfo, Audioplayer_1592590857_7f16d76565, AudioItem

final class Audioplayer_1592590857_7f16d76565$17
    implements TrackInfoCallback
{

    final Audioplayer_1592590857_7f16d76565 outer;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1592590857_7f16d76565.access$4500(outer);
        outer.trackInfoTitle = val$item.title;
        // A null result still opens dialog 2, with only the item's title and description filled
        // in.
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
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = val$item.description;
        Audioplayer_1592590857_7f16d76565.access$4300(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1592590857_7f16d76565.access$4700(outer);
        outer.showDialog(2);
    }

    Audioplayer_1592590857_7f16d76565$17(Audioplayer_1592590857_7f16d76565 activity, AudioItem audioitem)
    {
        outer = activity;
        val$item = audioitem;
    }
}
