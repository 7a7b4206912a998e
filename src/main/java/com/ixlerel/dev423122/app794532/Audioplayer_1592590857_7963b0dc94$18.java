/*
 * Follows the same steps as the track info callback but with no details. It closes dialog 3,
 * leaves artist, album, genre and comment blank, and takes the title and path from the captured
 * item. Unlike that callback, it calls access$4700 before filling the fields, then sets
 * trackInfoReady and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7963b0dc94$18
        implements Runnable {
    final Audioplayer_1592590857_7963b0dc94 this$0;
    final AudioItem val$a;

    Audioplayer_1592590857_7963b0dc94$18(Audioplayer_1592590857_7963b0dc94 audioplayer_1592590857_7963b0dc94, AudioItem audioitem) {
        this.this$0 = audioplayer_1592590857_7963b0dc94;
        val$a = audioitem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1592590857_7963b0dc94.access$4500(this.this$0);
        Audioplayer_1592590857_7963b0dc94.access$4700(this.this$0);
        this.this$0.infoTitle = val$a.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoPath = val$a.path;
        Audioplayer_1592590857_7963b0dc94.access$4300(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
