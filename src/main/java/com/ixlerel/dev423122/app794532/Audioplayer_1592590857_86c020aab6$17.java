/*
 * Fills the outer player's track-info fields for one audio item and shows dialog 2, after removing
 * dialog 3 and clearing the old info. The title and description come from the audio item; artist,
 * album and year come from the TrackInfo, or are empty strings when it is null. The shoutcast
 * field is always cleared, and the dialog is shown only after the views are updated and the panel
 * is reset.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_86c020aab6$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_86c020aab6 outer;
    final AudioItem audioItem;

    Audioplayer_1592590857_86c020aab6$17(Audioplayer_1592590857_86c020aab6 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = audioItem.title;
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }

        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = audioItem.description;
        outer.updateTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.resetTrackInfoPanel();
        outer.showDialog(2);
    }
}
