/*
 * Passes ResultLoader callbacks for one AudioItem on to the activity it was created with: a result
 * goes to the activity's access$2900 together with the item, and a status message is stored in
 * statusMessage only for the two codes checked.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bea1c817ce$16 implements ResultLoader.ResultListener {
    final Audioplayer_1592590857_bea1c817ce activity;
    final AudioItem item;

    Audioplayer_1592590857_bea1c817ce$16(final Audioplayer_1592590857_bea1c817ce activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(final LoadResult result) {
        Audioplayer_1592590857_bea1c817ce.access$2900(this.activity, this.item, result);
    }

    @Override
    public final void onStatus(final String message, final int code) {
        // only codes -3 and -1 keep the message
        if (code == -3 || code == -1) {
            this.activity.statusMessage = message;
        }
    }
}
