/*
 * Fills the activity's info fields for one AudioItem once track info arrives, after removing
 * dialog 3 and calling access$4500. Title and description always come from the item; artist, album
 * and genre come from trackInfo, or are blanked when it is null, and notes are always blank.
 * access$4300 runs after the fields are filled, then infoReady is set before access$4700 and
 * showDialog(2).
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bea1c817ce$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_bea1c817ce activity;
    final AudioItem item;

    Audioplayer_1592590857_bea1c817ce$17(final Audioplayer_1592590857_bea1c817ce activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_bea1c817ce.access$4500(this.activity);
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
            this.activity.infoNotes = "";
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
            this.activity.infoNotes = "";
        }
        this.activity.infoDescription = this.item.description;
        Audioplayer_1592590857_bea1c817ce.access$4300(this.activity);

        this.activity.infoReady = true;
        Audioplayer_1592590857_bea1c817ce.access$4700(this.activity);
        this.activity.showDialog(2);
    }
}
