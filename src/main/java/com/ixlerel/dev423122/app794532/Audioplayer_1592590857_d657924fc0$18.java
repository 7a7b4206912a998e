/*
 * Performs the same info-dialog setup as the TrackInfo callback, but without track data: only the
 * item title and URL are filled and every other info field is blank.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d657924fc0$18
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d657924fc0.access$4500(outer);
        // Unlike the TrackInfo callback, access$4700 runs here before the info fields are filled
        // and before showingInfo is set.
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d657924fc0.access$4700(outer);
        outer.infoItemTitle = item.title;
        outer.infoTitle = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoItemUrl = item.url;
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d657924fc0.access$4300(outer);
        outer.showingInfo = true;
        outer.showDialog(2);
    }

    Audioplayer_1592590857_d657924fc0$18(Audioplayer_1592590857_d657924fc0 audioplayer_1592590857_d657924fc0, AudioItem audioitem)
    {
        outer = audioplayer_1592590857_d657924fc0;
        item = audioitem;
    }

    final Audioplayer_1592590857_d657924fc0 outer;
    final AudioItem item;
}
