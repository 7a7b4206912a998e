/*
 * Shows dialog 2 for one item without looked-up details: the title and URL come from the item, and
 * the album, artist, year and comment are blanked.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_776293293a$18 implements Runnable {
    final /* synthetic */ Audioplayer_1592590857_776293293a this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1592590857_776293293a$18(final Audioplayer_1592590857_776293293a this$0, final AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1592590857_776293293a.access$4500(this$0);
        // Called before the fields are set and before showingTrackInfo becomes true, an order that
        // differs from the TrackInfo callback.
        Audioplayer_1592590857_776293293a.access$4700(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackAlbum = "";
        this$0.trackArtist = "";
        this$0.trackYear = "";
        this$0.trackComment = "";
        this$0.trackUrl = val$item.url;
        Audioplayer_1592590857_776293293a.access$4300(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
