/*
 * Shows the track-info dialog for one AudioItem with only its title and description, leaving
 * artist, album, year and shoutcast blank after removing dialog 3 and storing the playback state;
 * it matches the null-info path of the track-info callback except that the play button is updated
 * before the fields.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_4a4f48cd65$18
implements Runnable
{
    final Audioplayer_1592590857_4a4f48cd65 outer;
    final AudioItem item;

    Audioplayer_1592590857_4a4f48cd65$18(Audioplayer_1592590857_4a4f48cd65 activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.storeCurrentStateAndDuration();
        outer.updatePlayButtonImage();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.fillTrackInfoLabels();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
