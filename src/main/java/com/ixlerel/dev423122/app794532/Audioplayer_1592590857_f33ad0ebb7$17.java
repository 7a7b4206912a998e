/*
 * Callback bound to one player and one AudioItem that fills the player's info fields once track
 * info arrives, then shows dialog 2 after removing dialog 3. Title and description come from the
 * item and the tag fields from the TrackInfo, while the comment is always cleared.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f33ad0ebb7$17
    implements TrackInfoCallback
{

    final Audioplayer_1592590857_f33ad0ebb7 audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_f33ad0ebb7$17(Audioplayer_1592590857_f33ad0ebb7 audioplayer_1592590857_f33ad0ebb7, AudioItem audioitem)
    {
        audioplayer = audioplayer_1592590857_f33ad0ebb7;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audioplayer.removeDialog(3);
        Audioplayer_1592590857_f33ad0ebb7.access$4500(audioplayer);
        audioplayer.infoItemTitle = item.title;
        // A null TrackInfo is accepted: title, artist and album are then set to empty strings, so
        // no values from an earlier item remain.
        if(trackinfo != null)
        {
            audioplayer.infoTitle = trackinfo.title;
            audioplayer.infoArtist = trackinfo.artist;
            audioplayer.infoAlbum = trackinfo.album;
        } else
        {
            audioplayer.infoTitle = "";
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
        }
        audioplayer.infoComment = "";
        audioplayer.infoItemDescription = item.description;
        Audioplayer_1592590857_f33ad0ebb7.access$4300(audioplayer);
        audioplayer.infoUpdated = true;
        Audioplayer_1592590857_f33ad0ebb7.access$4700(audioplayer);
        audioplayer.showDialog(2);
    }
}
