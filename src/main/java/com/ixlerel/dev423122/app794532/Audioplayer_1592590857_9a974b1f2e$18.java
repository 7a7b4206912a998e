/*
 * Shows track info for one AudioItem using only its title and description, with artist, album,
 * genre and comment left empty, then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_9a974b1f2e$18 implements Runnable {

    final Audioplayer_1592590857_9a974b1f2e this$0;
    final AudioItem val$item;

    Audioplayer_1592590857_9a974b1f2e$18(Audioplayer_1592590857_9a974b1f2e p_this0, AudioItem p_item) {
        this$0 = p_this0;
        val$item = p_item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1592590857_9a974b1f2e.access$4500(this$0);
        // access$4700 runs here before the fields are set and before showingTrackInfo is true, the
        // reverse of the order in the TrackInfoCallback.
        Audioplayer_1592590857_9a974b1f2e.access$4700(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoGenre = "";
        this$0.trackInfoComment = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1592590857_9a974b1f2e.access$4300(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
