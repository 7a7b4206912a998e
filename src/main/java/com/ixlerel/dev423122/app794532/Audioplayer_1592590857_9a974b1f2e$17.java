/*
 * Fills the activity's track info fields for one AudioItem once track info arrives: it removes
 * dialog 3, calls the activity's helpers, sets showingTrackInfo and finally shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_9a974b1f2e$17 implements TrackInfoCallback {

    final Audioplayer_1592590857_9a974b1f2e this$0;
    final AudioItem val$item;

    Audioplayer_1592590857_9a974b1f2e$17(Audioplayer_1592590857_9a974b1f2e p_this0, AudioItem p_item) {
        this$0 = p_this0;
        val$item = p_item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        this$0.removeDialog(3);
        Audioplayer_1592590857_9a974b1f2e.access$4500(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null info leaves artist, album and genre empty, so no values from a previously shown
        // item remain.
        if (info != null) {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoGenre = info.genre;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoGenre = "";
        }
        this$0.trackInfoComment = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1592590857_9a974b1f2e.access$4300(this$0);
        // Set after access$4300 and before access$4700; dialog 2 opens only after every field is
        // filled.
        this$0.showingTrackInfo = true;
        Audioplayer_1592590857_9a974b1f2e.access$4700(this$0);
        this$0.showDialog(2);
    }
}
