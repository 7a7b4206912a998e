/*
 * Receives the outcome of a StreamInfoTask2 for one AudioItem: a result is passed to the player's
 * showTrackInfo, and an error with status -3 or -1 stores the stream text in the player's
 * lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_b535a5f7a5$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_b535a5f7a5 audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_b535a5f7a5$16(final Audioplayer_1592590857_b535a5f7a5 audioplayer,
                             final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        audioplayer.showTrackInfo(item, loadResult);
    }

    @Override
    public final void onError(String stream, int status) {
        // Any other error status is ignored, leaving lastBadHtml as it was.
        if (status == -3
                || status == -1) {
            audioplayer.lastBadHtml = stream;
        }
    }
}
