/*
 * Passes the stream-info result for one AudioItem to the owning player through access$2900. On
 * error codes -3 or -1 it stores the message in the player's streamStatusMessage; other codes are
 * ignored.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_68c098bf80$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_68c098bf80 outer;
    final AudioItem item;

    Audioplayer_1592590857_68c098bf80$16(final Audioplayer_1592590857_68c098bf80 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1592590857_68c098bf80.access$2900(this.outer, this.item, loadResult);
    }

    @Override
    public final void onError(final String message, final int n) {
        if (n == -3 || n == -1) {
            this.outer.streamStatusMessage = message;
        }
    }
}
