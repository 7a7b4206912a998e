/*
 * Callback that removes dialog 3, fills the outer player's track-info fields from one audio item
 * and the returned TrackInfo, and then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_6df45ff325$17 implements TrackInfoCallback {
    final AudioItem val$audioItem;
    final Audioplayer_1592590857_6df45ff325 val$outer;

    Audioplayer_1592590857_6df45ff325$17(Audioplayer_1592590857_6df45ff325 audioplayer_1592590857_6df45ff325, AudioItem audioItem) {
        this.val$outer = audioplayer_1592590857_6df45ff325;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.val$outer.removeDialog(3);
        Audioplayer_1592590857_6df45ff325.access$4500(this.val$outer);
        this.val$outer.trackInfoName = this.val$audioItem.name;
        // A null TrackInfo still shows the dialog, with artist, title and album set to empty
        // strings so no values from an earlier track remain.
        if (trackInfo != null) {
            this.val$outer.trackInfoArtist = trackInfo.artist;
            this.val$outer.trackInfoTitle = trackInfo.title;
            this.val$outer.trackInfoAlbum = trackInfo.album;
        } else {
            this.val$outer.trackInfoArtist = "";
            this.val$outer.trackInfoTitle = "";
            this.val$outer.trackInfoAlbum = "";
        }
        // The description is cleared whichever branch ran, while the name and URL always come from
        // the audio item.
        this.val$outer.trackInfoDescription = "";
        this.val$outer.trackInfoUrl = this.val$audioItem.url;
        Audioplayer_1592590857_6df45ff325.access$4300(this.val$outer);
        this.val$outer.trackInfoShown = true;
        // Here access$4700 runs after trackInfoShown is set, whereas the runnable in $18 calls it
        // before the fields are filled.
        Audioplayer_1592590857_6df45ff325.access$4700(this.val$outer);
        this.val$outer.showDialog(2);
    }
}
