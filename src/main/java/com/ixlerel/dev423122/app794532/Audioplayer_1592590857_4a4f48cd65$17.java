/*
 * Fills and shows the activity's track-info dialog for one AudioItem once track info arrives: it
 * removes dialog 3 and stores the playback state, sets each trackInfo field, fills the labels,
 * then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_4a4f48cd65$17 implements TrackInfoCallback
{
    final Audioplayer_1592590857_4a4f48cd65 outer;
    final AudioItem item;

    Audioplayer_1592590857_4a4f48cd65$17(Audioplayer_1592590857_4a4f48cd65 activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        outer.removeDialog(3);
        outer.storeCurrentStateAndDuration();
        outer.trackInfoTitle = item.title;
        // A null info leaves artist, album and year blank instead of failing, while title and
        // description always come from the item.
        if (info != null)
        {
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoYear = info.year;
        }
        else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // Labels are filled only after every field is set, and the dialog is shown last so it
        // shows those values.
        outer.fillTrackInfoLabels();
        outer.showingTrackInfo = true;
        outer.updatePlayButtonImage();
        outer.showDialog(2);
    }
}
