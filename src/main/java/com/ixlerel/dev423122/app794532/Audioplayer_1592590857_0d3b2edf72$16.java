/*
 * Result listener bound to one AudioItem: a result is passed with the outer object and item to
 * handleTrackResult, and an error with code -3 or -1 stores the given string in
 * outer.failedStreamUrl.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0d3b2edf72$16
implements StreamInfoTask2.ResultListener {

    final Audioplayer_1592590857_0d3b2edf72 outer;

    final AudioItem item;

    Audioplayer_1592590857_0d3b2edf72$16(Audioplayer_1592590857_0d3b2edf72 audioplayer_1592590857_0d3b2edf72, AudioItem audioitem) {
        outer = audioplayer_1592590857_0d3b2edf72;
        item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult) {
        Audioplayer_1592590857_0d3b2edf72.handleTrackResult(outer, item, loadresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Any other error code is ignored and nothing is stored.
        if (i == -3 || i == -1) {
            outer.failedStreamUrl = s;
        }
    }
}
