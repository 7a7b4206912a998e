/*
 * A StreamInfoTask2 listener bound to one owner and one item: it passes each result, together with
 * the item, to the owner through access$2900, and it keeps an error message only for codes -3 and
 * -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_239e4d5f2b$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_239e4d5f2b owner;
    final AudioItem item;

    Audioplayer_1592590857_239e4d5f2b$16(final Audioplayer_1592590857_239e4d5f2b owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(final LoadResult result) {
        Audioplayer_1592590857_239e4d5f2b.access$2900(this.owner, this.item, result);
    }

    @Override
    public final void onError(final String error, final int code) {
        // Errors with any other code are dropped, and streamErrorMessage keeps its earlier value.
        if (code == -3 || code == -1) {
            this.owner.streamErrorMessage = error;
        }
    }
}
