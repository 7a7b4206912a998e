/*
 * Adapts StreamInfoTask2 callbacks for one audio item to the activity: a result goes straight to
 * onTrackInfoLoaded with that item, while an error only records its text.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0f2159763a_TrackResultListener implements StreamInfoTask2.ResultListener {

    final Audioplayer_1592590857_0f2159763a activity;
    final AudioItem item;

    Audioplayer_1592590857_0f2159763a_TrackResultListener(final Audioplayer_1592590857_0f2159763a activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(final LoadResult result) {
        activity.onTrackInfoLoaded(item, result);
    }

    @Override
    public final void onError(final String icyMetadata, final int what) {
        // the text is kept only for the codes -3 and -1
        if (what == -3 || what == -1) {
            // Overwrites any earlier text; other codes leave lastHtml unchanged.
            activity.lastHtml = icyMetadata;
        }
    }
}
