/*
 * Fills the outer object's track-info fields when track info arrives for one AudioItem, then shows
 * dialog 2. It removes dialog 3 and clears the previous track first. Title and description come
 * from the item, and the comment is always cleared. It updates the display and sets trackInfoReady
 * before refreshing the views and showing the dialog.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoCallback implements TrackInfoListener {

    private final Audioplayer_1592590857_9ec524161c outer;
    private final AudioItem item;

    TrackInfoCallback(Audioplayer_1592590857_9ec524161c this$0, AudioItem item) {
        this.outer = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1592590857_9ec524161c.clearPreviousTrack(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        // A null trackInfo still shows the dialog, with artist, album and genre set to empty
        // strings.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoGenre = trackInfo.genre;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoGenre = "";
        }
        this.outer.trackInfoComment = "";
        this.outer.trackInfoDescription = this.item.description;
        Audioplayer_1592590857_9ec524161c.updateTrackDisplay(this.outer);
        this.outer.trackInfoReady = true;
        Audioplayer_1592590857_9ec524161c.refreshTrackViews(this.outer);
        this.outer.showDialog(2);
    }
}
