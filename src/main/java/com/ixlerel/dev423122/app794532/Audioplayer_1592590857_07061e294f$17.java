/*
 * Once track info for one item arrives, removes dialog 3, fills the outer activity's info fields
 * from the item and the result, and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_07061e294f$17 implements TrackInfoCallback {

    final Audioplayer_1592590857_07061e294f this$0;

    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Audioplayer_1592590857_07061e294f.access$4500(this$0);
        this$0.infoTitle = val$item.title;
        // A null result still opens the dialog, with artist, album and year left blank.
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoUrl = val$item.url;
        Audioplayer_1592590857_07061e294f.access$4300(this$0);
        // trackInfoReady is set and all info fields are filled before access$4700 and
        // showDialog(2) run.
        this$0.trackInfoReady = true;
        Audioplayer_1592590857_07061e294f.access$4700(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1592590857_07061e294f$17(Audioplayer_1592590857_07061e294f audioplayer_1592590857_07061e294f, AudioItem audioitem) {
        this$0 = audioplayer_1592590857_07061e294f;
        val$item = audioitem;
    }
}
