/*
 * Fills the outer player's track info fields once track details arrive for the captured AudioItem,
 * then shows dialog 2 in place of dialog 3. Title and path always come from the item. Artist,
 * album and genre come from the details, or are blank when none arrived, and the comment is always
 * blank.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7963b0dc94$17
        implements TrackInfoCallback {
    final Audioplayer_1592590857_7963b0dc94 this$0;
    final AudioItem val$a;

    Audioplayer_1592590857_7963b0dc94$17(Audioplayer_1592590857_7963b0dc94 audioplayer_1592590857_7963b0dc94, AudioItem audioitem) {
        this.this$0 = audioplayer_1592590857_7963b0dc94;
        val$a = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1592590857_7963b0dc94.access$4500(this.this$0);
        this.this$0.infoTitle = val$a.title;
        if (trackinfo != null) {
            this.this$0.infoArtist = trackinfo.artist;
            this.this$0.infoAlbum = trackinfo.album;
            this.this$0.infoGenre = trackinfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoPath = val$a.path;
        Audioplayer_1592590857_7963b0dc94.access$4300(this.this$0);
        // The flag and fields are set before showDialog(2), so the dialog it shows finds them
        // already filled.
        this.this$0.trackInfoReady = true;
        Audioplayer_1592590857_7963b0dc94.access$4700(this.this$0);
        this.this$0.showDialog(2);
    }
}
