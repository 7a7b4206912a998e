/*
 * Runnable that opens the track-info dialog for one AudioItem with no looked-up details, keeping
 * only the item's source and description.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_9b65f92b71$18 implements Runnable {

    final Audioplayer_1592590857_9b65f92b71 outer;

    final AudioItem item;

    Audioplayer_1592590857_9b65f92b71$18(Audioplayer_1592590857_9b65f92b71 this$0, AudioItem audioitem) {
        outer = this$0;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1592590857_9b65f92b71.access$4500(outer);
        // Unlike the callback in $17, access$4700 runs here before the fields are filled and
        // before showingTrackInfo is set.
        Audioplayer_1592590857_9b65f92b71.access$4700(outer);
        outer.trackInfoSource = item.source;
        outer.trackInfoTitle = "";
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoDetails = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1592590857_9b65f92b71.access$4300(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
