/*
 * Result listener for one audio item: a stream result is handed with the item to the activity
 * through access$2900, and an error stores its message in streamErrorMessage only for error types
 * -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_17871f8f24$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_17871f8f24 activity;
    final AudioItem audioItem;

    Audioplayer_1592590857_17871f8f24$16(Audioplayer_1592590857_17871f8f24 activity, AudioItem audioItem) {
        super();
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public void onResult(LoadResult loadResult) {
        Audioplayer_1592590857_17871f8f24.access$2900(activity, audioItem, loadResult);
    }

    @Override
    public void onError(String message, int errorType) {
        // Any other error type is ignored and leaves streamErrorMessage as it was.
        switch(errorType) {
            case -3:
            case -1: {
                activity.streamErrorMessage = message;
                break;
            }
        }
    }
}
