/*
 * Receives the result of a stream-info lookup for one AudioItem: it keeps the error message only
 * for codes -3 and -1, and hands the result to the outer class.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_9b65f92b71$16 implements StreamInfoTask2.ResultListener {

    final Audioplayer_1592590857_9b65f92b71 outer;

    final AudioItem item;

    Audioplayer_1592590857_9b65f92b71$16(Audioplayer_1592590857_9b65f92b71 this$0, AudioItem audioitem) {
        outer = this$0;
        item = audioitem;
    }

    @Override
    public final void onError(String errorMsg, int errorCode) {
        // Other error codes leave lastErrorMessage unchanged.
        if (errorCode == -3 || errorCode == -1) {
            outer.lastErrorMessage = errorMsg;
        }
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1592590857_9b65f92b71.access$2900(outer, item, loadResult);
    }
}
