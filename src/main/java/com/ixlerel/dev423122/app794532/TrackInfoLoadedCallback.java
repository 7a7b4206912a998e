/*
 * Fills the activity's track-info fields for one item from a looked-up TrackInfo, then shows the
 * dialog with id 2 after removing the one with id 3.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoLoadedCallback implements TrackInfoCallback {

    final Audioplayer_1592590857_0f2159763a activity;
    final AudioItem item;

    TrackInfoLoadedCallback(final Audioplayer_1592590857_0f2159763a activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);

        activity.finishTrackInfoRequest();
        activity.trackInfoTitle = item.title;
        // A null lookup still shows the dialog, with blank artist, album and year instead.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        // All fields are set before updateTrackInfo and prepareTrackInfoDialog run, and the dialog
        // is prepared before showDialog(2) displays it.
        activity.updateTrackInfo();
        activity.remoteTrackInfo = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
    }
}
