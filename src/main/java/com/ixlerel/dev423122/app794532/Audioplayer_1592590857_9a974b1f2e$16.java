/*
 * Receives the outcome of a stream info request for one AudioItem: a result is passed on to the
 * activity through access$2900 together with the item, and an error may store its message on the
 * activity.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_9a974b1f2e$16 implements StreamInfoTask2.ResultListener {

    final Audioplayer_1592590857_9a974b1f2e this$0;
    final AudioItem val$item;

    Audioplayer_1592590857_9a974b1f2e$16(Audioplayer_1592590857_9a974b1f2e p_this0, AudioItem p_item) {
        this$0 = p_this0;
        val$item = p_item;
    }

    @Override
    public final void onError(String s_message, int i_resultType) {
        // Keep the message only for result types -3 and -1
        if (i_resultType == -3 ||
            i_resultType == -1) {
            // For any other result type the message is dropped and the earlier streamErrorMessage
            // stays.
            this$0.streamErrorMessage = s_message;
        }
    }

    @Override
    public final void onResult(LoadResult p_loadResult) {
        Audioplayer_1592590857_9a974b1f2e.access$2900(this$0, val$item, p_loadResult);
    }

}
