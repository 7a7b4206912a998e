/*
 * Receives a track resolution result for one AudioItem and hands it to the owning
 * Audioplayer_1592590857_e7dd97fc8a, keeping only some error messages.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e7dd97fc8a$16 implements TrackResolver.ResultListener {
    final Audioplayer_1592590857_e7dd97fc8a owner;
    final AudioItem item;

    Audioplayer_1592590857_e7dd97fc8a$16(Audioplayer_1592590857_e7dd97fc8a paramAudioplayer_1592590857_e7dd97fc8a, AudioItem paramAudioItem) {
        owner = paramAudioplayer_1592590857_e7dd97fc8a;
        item = paramAudioItem;
    }

    @Override
    public final void onResult(TrackResult result) {
        owner.onTrackResolved(item, result);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only error codes -3 and -1 store the message on the owner; any other code is dropped
        // without effect.
        if (errorCode == -3 || errorCode == -1)
            owner.lastErrorMessage = errorMessage;
    }
}
