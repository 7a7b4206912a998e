/*
 * Callback for one audio item: it removes dialog 3, fills the activity's track-info fields from
 * the item and the returned TrackInfo, calls access$4500, access$4300 and access$4700 on the
 * activity, and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c180e31f3a$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_c180e31f3a activity;
    final AudioItem val$item;

    Audioplayer_1592590857_c180e31f3a$17(Audioplayer_1592590857_c180e31f3a mainActivity, AudioItem audioItem) {
        this.activity = mainActivity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_c180e31f3a.access$4500(this.activity);
        this.activity.infoTitle = this.val$item.title;
        // A null trackInfo gives empty artist, album and year, so the dialog still opens with the
        // item's title and location.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        // The comment field is always cleared here, even when track info is present.
        this.activity.infoComment = "";
        this.activity.infoLocation = this.val$item.location;
        Audioplayer_1592590857_c180e31f3a.access$4300(this.activity);
        this.activity.showingTrackInfo = true;
        Audioplayer_1592590857_c180e31f3a.access$4700(this.activity);
        this.activity.showDialog(2);
    }
}
