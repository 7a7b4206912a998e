/*
 * Runnable that removes dialog 3 and shows dialog 2 for one item with only its title and URL,
 * leaving artist, album, year and comment blank.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_07061e294f$18 implements Runnable {

    final Audioplayer_1592590857_07061e294f this$0;

    final AudioItem val$item;

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1592590857_07061e294f.access$4500(this$0);
        // Unlike the track-info callback, access$4700 runs here before the info fields are filled
        // and before trackInfoReady is set.
        Audioplayer_1592590857_07061e294f.access$4700(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoUrl = val$item.url;
        Audioplayer_1592590857_07061e294f.access$4300(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }

    Audioplayer_1592590857_07061e294f$18(Audioplayer_1592590857_07061e294f audioplayer_1592590857_07061e294f, AudioItem audioitem) {
        this$0 = audioplayer_1592590857_07061e294f;
        val$item = audioitem;
    }
}
