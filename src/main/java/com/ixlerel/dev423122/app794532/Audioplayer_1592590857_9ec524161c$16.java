/*
 * Passes the result of loading one AudioItem to Audioplayer_1592590857_9ec524161c.onTrackLoaded,
 * and stores the reported URL in the outer object's errorUrl.
 */
package com.ixlerel.dev423122.app794532;

final class TrackLoadCallback implements TrackLoader.ResultListener {

    private final Audioplayer_1592590857_9ec524161c outer;
    private final AudioItem item;

    TrackLoadCallback(Audioplayer_1592590857_9ec524161c this$0, AudioItem item) {
        this.outer = this$0;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_9ec524161c.onTrackLoaded(this.outer, this.item, result);
    }

    @Override
    public final void onStatus(String url, int resultCode) {
        // Only codes -3 and -1 record the URL; other codes leave errorUrl unchanged.
        if (resultCode == -3 || resultCode == -1) {
            this.outer.errorUrl = url;
        }
    }
}
