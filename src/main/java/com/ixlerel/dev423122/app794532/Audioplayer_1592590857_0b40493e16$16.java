/*
 * Passes a stream-info result for one audio item to the activity's static onLoadResult handler,
 * and keeps the error message in the activity only for codes -3 and -1; any other error code is
 * ignored.
 */
package com.ixlerel.dev423122.app794532;

final class AudioItemResultListener implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_0b40493e16 activity;
    final AudioItem originAudioItem;

    AudioItemResultListener(Audioplayer_1592590857_0b40493e16 activity, AudioItem audioitem) {
        this.activity = activity;
        originAudioItem = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1592590857_0b40493e16.onLoadResult(activity, originAudioItem, loadResult);
    }

    @Override
    public final void onError(String s, int i) {
        if (i == -3 || i == -1) activity.errorMessage = s;
    }
}
