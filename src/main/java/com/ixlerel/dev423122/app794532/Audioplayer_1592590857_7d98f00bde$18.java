/*
 * Fills the track fields for the case where no details were found: title and description come from
 * the audio item and every other field is blank. Unlike the result callback, it prepares sharing
 * before the fields are set, then applies them and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoEmptyRunnable implements Runnable {
final Audioplayer_1592590857_7d98f00bde outer;
final AudioItem audioItem;
TrackInfoEmptyRunnable(Audioplayer_1592590857_7d98f00bde outer,AudioItem audioItem){
this.outer=outer;
this.audioItem=audioItem;
}

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.cleanupTrackInfo();
        outer.initShare();
        outer.trackTitle = audioItem.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackYear = "";
        outer.trackDescription = audioItem.description;
        outer.setTrackInfo();
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
