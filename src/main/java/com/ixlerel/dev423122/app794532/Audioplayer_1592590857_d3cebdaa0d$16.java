/*
 * Listens for one audio item's stream-info lookup for the activity: results are handed to
 * access$2900 together with the item, and some error messages are stored in the activity's
 * streamErrorMessage.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d3cebdaa0d$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_d3cebdaa0d outer;
    final AudioItem item;

    Audioplayer_1592590857_d3cebdaa0d$16(Audioplayer_1592590857_d3cebdaa0d activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_d3cebdaa0d.access$2900(this.outer, this.item, result);
    }

    @Override
    public final void onError(String message, int level) {
        // Only levels -3 and -1 keep the message; any other level is ignored and leaves
        // streamErrorMessage as it was.
        if (level == -3 || level == -1) {
            this.outer.streamErrorMessage = message;
        }
    }
}
