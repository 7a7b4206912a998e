/*
 * Passes a StreamInfoTask2 result to the activity together with the item it was requested for; on
 * error it keeps the error HTML only for response codes -3 and -1, ignoring other codes.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoListener implements StreamInfoTask2.ResultListener {

    final AudioplayerActivity activity;
    final AudioItem audioItem;

    TrackInfoListener(final AudioplayerActivity main,
                      final AudioItem item) {
        activity = main;
        audioItem = item;
    }

    @Override
    public final void onResult(final LoadResult trackInfo) {
        activity.onTrackInfoLoaded(audioItem, trackInfo);
    }

    @Override
    public final void onError(final String errorHtml,
                              final int responseCode) {
        if ((responseCode == -3)
                || (responseCode == -1)) {
            activity.lastBadHtml = errorHtml;
        }
    }
}
