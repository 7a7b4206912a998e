/*
 * Callback that turns track info for one AudioItem into the activity's info fields, then removes
 * dialog 3 and shows dialog 2. The title and location always come from the item. Artist, album and
 * genre come from trackInfo, or become empty strings when it is null, and the comment is always
 * cleared.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_884c49e7c4$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_884c49e7c4 this$0;
    final AudioItem val$item;

    Audioplayer_1592590857_884c49e7c4$17(final Audioplayer_1592590857_884c49e7c4 this$0, final AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1592590857_884c49e7c4.access$4500(this.this$0);
        this.this$0.infoTitle = val$item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoLocation = val$item.location;
        // The fields are set before access$4300 and showDialog run, so both see the new values.
        Audioplayer_1592590857_884c49e7c4.access$4300(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audioplayer_1592590857_884c49e7c4.access$4700(this.this$0);
        this.this$0.showDialog(2);
    }
}
