/*
 * When track info arrives, closes dialog 3, clears earlier info and fills the track fields. Title
 * and description come from the audio item, and artist, album and genre come from the result, or
 * are empty strings if it is null. The year is always blank. It then applies the fields, marks the
 * info ready, prepares sharing and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
final Audioplayer_1592590857_7d98f00bde outer;
final AudioItem audioItem;
TrackInfoLoadedCallback(Audioplayer_1592590857_7d98f00bde outer,AudioItem audioItem){
this.outer=outer;
this.audioItem=audioItem;
}

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        outer.removeDialog(3);
        outer.cleanupTrackInfo();
        outer.trackTitle = audioItem.title;
        if (ti != null) {
            outer.trackArtist = ti.artist;
            outer.trackAlbum = ti.album;
            outer.trackGenre = ti.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackYear = "";
        outer.trackDescription = audioItem.description;
        outer.setTrackInfo();
        outer.trackInfoReady = true;
        outer.initShare();
        outer.showDialog(2);
    }
}
