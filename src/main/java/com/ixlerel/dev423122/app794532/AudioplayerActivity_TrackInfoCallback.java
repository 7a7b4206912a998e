/*
 * Takes the result of a track-info lookup for one playlist item and shows it on the player page,
 * filling the page's track-info fields and refreshing its views and list before it opens the info
 * dialog.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerActivity_TrackInfoCallback implements TrackInfoResultListener {

    final AudioplayerActivity activity;
    final AudioItem audioItem;

    AudioplayerActivity_TrackInfoCallback(final AudioplayerActivity main,
                      final AudioItem item) {
        activity = main;
        audioItem = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);

        activity.stopRefreshAnimation();

        activity.trackInfoTitle = audioItem.title;
        // A null result still opens the dialog with artist, album and year empty; title and
        // description always come from the item itself.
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
        activity.trackInfoDescription = audioItem.description;

        activity.updateTrackInfoViews();

        activity.showingTrackInfo = true;

        activity.refreshAdapter();

        activity.showDialog(2);
    }
}
