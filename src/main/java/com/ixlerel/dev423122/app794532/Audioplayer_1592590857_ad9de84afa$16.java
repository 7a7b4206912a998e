/*
 * Passes a stream-info result for one AudioItem to the outer object through its static access$2900
 * helper, along with the item it was created for, and copies an error message into
 * outer.streamStatusMessage for certain codes.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ad9de84afa$16 implements StreamInfoTask2.ResultListener {
    Audioplayer_1592590857_ad9de84afa$16(final Audioplayer_1592590857_ad9de84afa _outer, final AudioItem item) {
        this.outer = _outer;
        this.item = item;
    }

    @Override
    public final void onResult(final LoadResult result) {
        Audioplayer_1592590857_ad9de84afa.access$2900(this.outer, this.item, result);
    }

    @Override
    public final void onError(final String s, final int n) {
        // Only codes -3 and -1 keep their message
        if (n == -3 || n == -1) {
            // For any other code, the previous streamStatusMessage is left unchanged.
            this.outer.streamStatusMessage = s;
        }
    }

    final Audioplayer_1592590857_ad9de84afa outer;

    final AudioItem item;
}
