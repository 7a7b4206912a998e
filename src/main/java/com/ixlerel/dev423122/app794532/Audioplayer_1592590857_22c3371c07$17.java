/*
 * Callback for one audio item that removes dialog 3 when track info arrives, fills the activity's
 * info fields, marks track info as requested and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_22c3371c07$17 implements TrackInfoCallback {

    final Audioplayer_1592590857_22c3371c07 outer;
    final AudioItem item;

    Audioplayer_1592590857_22c3371c07$17(Audioplayer_1592590857_22c3371c07 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        Audioplayer_1592590857_22c3371c07.access$4500(this.outer);
        // Title and URL always come from the item and the comment is always cleared; only artist,
        // album and genre come from info.
        outer.infoTitle = this.item.title;
        if (info != null) {
            outer.infoArtist = info.artist;
            outer.infoAlbum = info.album;
            outer.infoGenre = info.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoUrl = this.item.url;
        Audioplayer_1592590857_22c3371c07.access$4300(this.outer);
        outer.trackInfoRequested = true;
        Audioplayer_1592590857_22c3371c07.access$4700(this.outer);
        outer.showDialog(2);
    }
}
