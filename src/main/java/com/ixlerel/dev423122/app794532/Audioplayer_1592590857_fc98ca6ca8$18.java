/*
 * Handles the case with no track info at all: it keeps only the item's title and location, blanks
 * the other track fields and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_fc98ca6ca8$18 implements Runnable
{
    Audioplayer_1592590857_fc98ca6ca8$18(Audioplayer_1592590857_fc98ca6ca8 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1592590857_fc98ca6ca8.access$4500(outer);
        // Unlike the TrackInfo callback, access$4700 runs here before the fields are filled and
        // before trackInfoReady is set.
        Audioplayer_1592590857_fc98ca6ca8.access$4700(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackLocation = item.location;
        Audioplayer_1592590857_fc98ca6ca8.access$4300(outer);
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }

    final Audioplayer_1592590857_fc98ca6ca8 outer;
    final AudioItem item;
}
