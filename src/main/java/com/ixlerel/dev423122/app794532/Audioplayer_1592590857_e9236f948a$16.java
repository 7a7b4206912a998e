/*
 * Listener bound to one activity and one AudioItem: results go to the activity's handleLoadResult,
 * and errors with codes -3 or -1 record the failing URL on the activity.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e9236f948a$16 implements StreamInfoTask2.ResultListener {
    final AudioItem item;
    final Audioplayer_1592590857_e9236f948a activity;

    Audioplayer_1592590857_e9236f948a$16(Audioplayer_1592590857_e9236f948a activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1592590857_e9236f948a.handleLoadResult(this.activity, this.item, loadResult);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        // Any other error code is ignored and leaves failedUrl as it was.
        if (errorCode == -3 || errorCode == -1) {
            activity.failedUrl = url;
        }
    }
}
