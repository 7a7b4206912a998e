/*
 * Passes a stream lookup result for the captured AudioItem on to the outer player through
 * access$2900. It stores an error message on the player only for codes -3 and -1 and ignores every
 * other code.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7963b0dc94$16
        implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_7963b0dc94 this$0;
    final AudioItem val$a;

    Audioplayer_1592590857_7963b0dc94$16(Audioplayer_1592590857_7963b0dc94 audioplayer_1592590857_7963b0dc94, AudioItem audioitem) {
        this.this$0 = audioplayer_1592590857_7963b0dc94;
        val$a = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult) {
        Audioplayer_1592590857_7963b0dc94.access$2900(this.this$0, val$a, loadresult);
    }

    @Override
    public final void onError(String s, int i) {
        if (i == -3 || i == -1) {
            this.this$0.errorMessage = s;
        }
    }
}
