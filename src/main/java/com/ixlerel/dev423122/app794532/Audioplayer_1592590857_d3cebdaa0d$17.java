/*
 * Handles track info for one audio item on the activity: it removes dialog 3, calls access$4500,
 * fills the activity's info fields from the item and the TrackInfo, calls access$4300, sets
 * infoReady and calls access$4700, then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d3cebdaa0d$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_d3cebdaa0d outer;
    final AudioItem item;

    Audioplayer_1592590857_d3cebdaa0d$17(Audioplayer_1592590857_d3cebdaa0d activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1592590857_d3cebdaa0d.access$4500(this.outer);
        this.outer.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
            // infoComment is blank in both branches.
            this.outer.infoComment = "";
        }
        else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
            this.outer.infoComment = "";
        }
        this.outer.infoSource = this.item.source;
        Audioplayer_1592590857_d3cebdaa0d.access$4300(this.outer);
        this.outer.infoReady = true;
        // Here access$4700 runs after infoReady is set, whereas the runnable in $18 calls it
        // before filling the fields.
        Audioplayer_1592590857_d3cebdaa0d.access$4700(this.outer);
        this.outer.showDialog(2);
    }
}
