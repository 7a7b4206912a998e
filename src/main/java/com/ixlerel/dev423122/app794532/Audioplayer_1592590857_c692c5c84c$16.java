/*
 * Forwards result-loader callbacks to the activity. A finished result goes with the captured item
 * to access$2900. Only messages with code -3 or -1 are stored as the activity's errorMessage.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c692c5c84c$16 implements ResultLoader.ResultListener {
    final Audioplayer_1592590857_c692c5c84c activity;
    final AudioItem item;

    Audioplayer_1592590857_c692c5c84c$16(final Audioplayer_1592590857_c692c5c84c activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1592590857_c692c5c84c.access$2900(this.activity, this.item, loadResult);
    }

    @Override
    public final void onMessage(final String errorMessage, final int code) {
        // Messages with any other code are dropped, so errorMessage keeps its previous value.
        if (code == -3 || code == -1) {
            this.activity.errorMessage = errorMessage;
        }
    }
}
