/*
 * Forwards stream-info results for one audio item to a static helper on the owner, passing the
 * item along. Errors update the owner's stream error message only for codes -3 and -1; other codes
 * are ignored.
 */
package com.ixlerel.dev423122.app794532;

final class PlayerItemCallback implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_5cdfe8a841 owner;
    final AudioItem item;

    PlayerItemCallback(Audioplayer_1592590857_5cdfe8a841 owner,
                       AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult r) {
        Audioplayer_1592590857_5cdfe8a841.access$2900(this.owner, this.item, r);
    }

    @Override
    public final void onError(String msg, int errCnt) {
        if (errCnt == -3 || errCnt == -1) {
            this.owner.streamErrorMessage = msg;
        }
    }
}
