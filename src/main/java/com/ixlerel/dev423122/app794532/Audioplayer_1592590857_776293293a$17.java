/*
 * Fills the outer activity's track fields from a looked-up TrackInfo for one item, removes dialog
 * 3 and then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_776293293a$17 implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1592590857_776293293a this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1592590857_776293293a$17(final Audioplayer_1592590857_776293293a this$0, final AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Audioplayer_1592590857_776293293a.access$4500(this$0);
        this$0.trackTitle = val$item.title;
        // Without track info the album, artist and year become empty strings, while the title and
        // URL still come from the item.
        if (trackInfo != null) {
            this$0.trackAlbum = trackInfo.album;
            this$0.trackArtist = trackInfo.artist;
            this$0.trackYear = trackInfo.year;
        } else {
            this$0.trackAlbum = "";
            this$0.trackArtist = "";
            this$0.trackYear = "";
        }
        // The comment is cleared in both cases.
        this$0.trackComment = "";
        this$0.trackUrl = val$item.url;
        Audioplayer_1592590857_776293293a.access$4300(this$0);
        // Here showingTrackInfo is set before access$4700 runs, while the Runnable version calls
        // access$4700 before setting any field.
        this$0.showingTrackInfo = true;
        Audioplayer_1592590857_776293293a.access$4700(this$0);
        this$0.showDialog(2);
    }
}
