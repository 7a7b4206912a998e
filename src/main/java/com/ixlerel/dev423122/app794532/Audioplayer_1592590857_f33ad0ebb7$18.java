/*
 * Task that fills the player's info fields for one AudioItem with only its title and description,
 * leaving title, artist, album and comment empty, then shows dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f33ad0ebb7$18
    implements Runnable
{

    final Audioplayer_1592590857_f33ad0ebb7 audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_f33ad0ebb7$18(Audioplayer_1592590857_f33ad0ebb7 audioplayer_1592590857_f33ad0ebb7, AudioItem audioitem)
    {
        audioplayer = audioplayer_1592590857_f33ad0ebb7;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        Audioplayer_1592590857_f33ad0ebb7.access$4500(audioplayer);
        // Unlike the track-info callback, access$4700 runs here before the fields are set rather
        // than after infoUpdated is set.
        Audioplayer_1592590857_f33ad0ebb7.access$4700(audioplayer);
        audioplayer.infoItemTitle = item.title;
        audioplayer.infoTitle = "";
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoComment = "";
        audioplayer.infoItemDescription = item.description;
        Audioplayer_1592590857_f33ad0ebb7.access$4300(audioplayer);
        audioplayer.infoUpdated = true;
        audioplayer.showDialog(2);
    }
}
