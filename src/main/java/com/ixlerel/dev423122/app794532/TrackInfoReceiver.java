/*
 * TrackInfoCallback that fills outer's track fields from the item's title and URL, plus artist,
 * album and year from the received TrackInfo, blanking those three when it is null. It then
 * refreshes, marks the info shown and opens dialog 2. Unlike ShowTrackRunnable, it ends the
 * request after refreshing.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoReceiver implements TrackInfoCallback {
    final Audioplayer_1592590857_27b64f33c5 outer;
    final AudioItem item;
    TrackInfoReceiver(Audioplayer_1592590857_27b64f33c5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        outer.removeDialog(3);
        outer.clearProgress();

        outer.trackTitle = this.item.title;

        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackYear = trackInfo.year;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }

        outer.trackComment = "";
        outer.trackUrl = this.item.url;

        outer.refreshTrackInfo();
        outer.trackInfoShown = true;
        outer.finishTrackInfoRequest();

        outer.showDialog(2);
    }
}
