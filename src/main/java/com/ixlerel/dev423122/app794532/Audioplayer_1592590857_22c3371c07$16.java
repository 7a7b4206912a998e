/*
 * Listener for one activity and one audio item that passes a stream result to the activity's
 * access$2900 together with the item, and records the string from an error.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_22c3371c07$16 implements StreamInfoTask2.ResultListener {

    final Audioplayer_1592590857_22c3371c07 outer;
    final AudioItem item;

    Audioplayer_1592590857_22c3371c07$16(Audioplayer_1592590857_22c3371c07 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult r) {
        Audioplayer_1592590857_22c3371c07.access$2900(this.outer, this.item, r);
    }

    @Override
    public final void onError(String str, int resultCode) {
        // Only result codes -3 and -1 set failedStreamUrl; any other code leaves it unchanged.
        if (resultCode == -3 || resultCode == -1) {
            outer.failedStreamUrl = str;
        }
    }
}
