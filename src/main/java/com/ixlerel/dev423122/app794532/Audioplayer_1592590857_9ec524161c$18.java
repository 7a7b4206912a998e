/*
 * Shows the track-info dialog for one AudioItem without looked-up metadata. It takes the same
 * steps as TrackInfoCallback.onTrackInfo when that receives null: title and description come from
 * the item, and artist, album, genre and comment are set to empty strings.
 */
package com.ixlerel.dev423122.app794532;

final class ShowTrackInfoTask implements Runnable {

    private final Audioplayer_1592590857_9ec524161c outer;
    private final AudioItem item;

    ShowTrackInfoTask(Audioplayer_1592590857_9ec524161c this$0, AudioItem item) {
        this.outer = this$0;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1592590857_9ec524161c.clearPreviousTrack(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoGenre = "";
        this.outer.trackInfoComment = "";
        this.outer.trackInfoDescription = this.item.description;
        Audioplayer_1592590857_9ec524161c.updateTrackDisplay(this.outer);
        this.outer.trackInfoReady = true;
        Audioplayer_1592590857_9ec524161c.refreshTrackViews(this.outer);
        this.outer.showDialog(2);
    }
}
