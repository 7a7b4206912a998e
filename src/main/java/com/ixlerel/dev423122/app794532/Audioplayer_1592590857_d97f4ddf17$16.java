/*
 * Listens for the result of one StreamInfoTask2 request made for a single AudioItem. It passes a
 * result back to the outer object's handleLoadResult with that item, and for errors it only
 * records the message.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d97f4ddf17$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_d97f4ddf17 outer;
    final AudioItem item;

    Audioplayer_1592590857_d97f4ddf17$16(final Audioplayer_1592590857_d97f4ddf17 outer, final AudioItem paramAudioItem) {
        this.outer = outer;
        this.item = paramAudioItem;
    }

    @Override
    public final void onError(final String message, final int status) {
        // Only statuses -3 and -1 store the message in outer.errorMessage. Any other status leaves
        // it unchanged.
        if (status == -3 || status == -1) {
            this.outer.errorMessage = message;
        }
    }

    @Override
    public final void onResult(final LoadResult loadResult) {
        // The item captured at construction goes with the result, so it is matched to the item
        // that started this request.
        this.outer.handleLoadResult(this.item, loadResult);
    }
}
