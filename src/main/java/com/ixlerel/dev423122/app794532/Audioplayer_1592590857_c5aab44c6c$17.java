/*
 * Callback that refills the activity's track-info fields for one item once track info arrives. It
 * removes dialog 3, clears the old info, takes the title and description from the item and the
 * artist, album and genre from the TrackInfo, then updates the views, refreshes the player and
 * shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c5aab44c6c$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_c5aab44c6c activity;
    final AudioItem item;

    Audioplayer_1592590857_c5aab44c6c$17(Audioplayer_1592590857_c5aab44c6c audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_c5aab44c6c.clearTrackInfo(this.activity);
        this.activity.infoTitle = this.item.title;
        // A null TrackInfo still shows dialog 2, with artist, album and genre set to "".
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment is cleared whether or not track info was found.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1592590857_c5aab44c6c.updateTrackViews(this.activity);
        this.activity.showTrackInfo = true;
        Audioplayer_1592590857_c5aab44c6c.refreshPlayer(this.activity);
        this.activity.showDialog(2);
    }
}
