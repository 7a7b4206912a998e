/*
 * Shows the track-info dialog using only the AudioItem's title and description, blanking artist,
 * album, year and shoutcast fields, after removing dialog 3 and refreshing the list.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoFallbackRunnable implements Runnable {

    final AudioplayerActivity activity;
    final AudioItem audioItem;

    TrackInfoFallbackRunnable(final AudioplayerActivity main,
                              final AudioItem item) {
        activity = main;
        audioItem = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        activity.startRefreshAnimation();

        activity.refreshAdapter();

        // The fields are set before updateTrackInfoViews so the views show these values, not those
        // of an earlier track.
        activity.trackInfoTitle = audioItem.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;

        activity.updateTrackInfoViews();

        activity.showingTrackInfo = true;

        activity.showDialog(2);
    }
}
