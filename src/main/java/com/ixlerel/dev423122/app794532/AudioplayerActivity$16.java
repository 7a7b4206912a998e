/*
 * Receives the outcome of a track load for the outer activity. A result goes to
 * AudioplayerActivity.applyTrackResult together with the captured AudioItem, while an error only
 * keeps its message.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerActivity$16 implements Callbacks.ResultListener {
    final AudioplayerActivity outer;
    final AudioItem audioItem;

    AudioplayerActivity$16(AudioplayerActivity outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(LoadResult resultData) {
        AudioplayerActivity.applyTrackResult(outer, audioItem, resultData);
    }

    @Override
    public final void onError(String message, int statusCode) {
        // Only status codes -3 and -1 store the message in pendingError; any other code is dropped
        // without a trace.
        switch (statusCode) {
            case -3:
            case -1:
                outer.pendingError = message;
                break;
            default:
                break;
        }
    }
}
