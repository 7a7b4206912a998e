/*
 * Forwards a stream-info result for one audio item to the outer player's showTrackInfo. On error
 * codes -3 or -1 it keeps the returned HTML in the outer object's lastBadHtml, and it ignores any
 * other code.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_86c020aab6$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_86c020aab6 outer;
    final AudioItem audioItem;

    Audioplayer_1592590857_86c020aab6$16(Audioplayer_1592590857_86c020aab6 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        outer.showTrackInfo(audioItem, result);
    }

    @Override
    public final void onError(String html, int error) {
        if (error == -3 || error == -1) {
            outer.lastBadHtml = html;
        }
    }
}
