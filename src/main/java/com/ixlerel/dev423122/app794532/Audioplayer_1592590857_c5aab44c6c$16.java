/*
 * Listener bound to one activity and audio item: it passes a stream-info result to the activity's
 * handleLoadResult and, for error codes -3 and -1, stores the message in lastErrorMessage.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c5aab44c6c$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_c5aab44c6c activity;
    final AudioItem item;

    Audioplayer_1592590857_c5aab44c6c$16(Audioplayer_1592590857_c5aab44c6c audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_c5aab44c6c.handleLoadResult(this.activity, this.item, result);
    }

    @Override
    public final void onError(String str, int i) {
        // Other error codes are dropped without changing the activity.
        if (i == -3 || i == -1) {
            this.activity.lastErrorMessage = str;
        }
    }
}
