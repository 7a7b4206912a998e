/*
 * Receives the outcome of a stream load for one AudioItem: on success it passes the item and
 * result to Audioplayer_1592590857_776293293a.access$2900, and on some failures it records the
 * URL.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_776293293a$16 implements StreamLoader.ResultListener {
    final /* synthetic */ Audioplayer_1592590857_776293293a this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1592590857_776293293a$16(final Audioplayer_1592590857_776293293a this$0, final AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void onLoaded(final LoadResult streamInfo) {
        Audioplayer_1592590857_776293293a.access$2900(this$0, val$item, streamInfo);
    }

    @Override
    public final void onFailed(final String url, final int reason) {
        // Only reasons -1 and -3 store the url in failedStreamUrl, overwriting any earlier one;
        // every other reason is ignored.
        switch (reason) {
            case -1:
            case -3:
                // remember the url of the stream that could not be loaded
                this$0.failedStreamUrl = url;
                return;
            default:
                return;
        }
    }
}
