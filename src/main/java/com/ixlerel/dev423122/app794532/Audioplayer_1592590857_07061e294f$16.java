/*
 * Forwards a stream-info result for one AudioItem to the outer activity through access$2900, and
 * keeps an error message only for codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_07061e294f$16 implements StreamInfoTask2.ResultListener {

    final Audioplayer_1592590857_07061e294f this$0;

    final AudioItem val$item;

    @Override
    public final void onResult(LoadResult loadresult) {
        Audioplayer_1592590857_07061e294f.access$2900(this$0, val$item, loadresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Any other error code is dropped and leaves streamErrorMessage unchanged.
        if (i == -3 || i == -1) {
            this$0.streamErrorMessage = s;
        }
    }

    Audioplayer_1592590857_07061e294f$16(Audioplayer_1592590857_07061e294f audioplayer_1592590857_07061e294f, AudioItem audioitem) {
        this$0 = audioplayer_1592590857_07061e294f;
        val$item = audioitem;
    }
}
