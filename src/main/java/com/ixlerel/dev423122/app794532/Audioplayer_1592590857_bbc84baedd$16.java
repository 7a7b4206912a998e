/*
 * Passes a track result for the captured item to access$2900 on the owner. An error of type -3 or
 * -1 stores its message in lastErrorMessage, and any other error type is dropped.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bbc84baedd$16 implements Callbacks.ResultListener {
    final Audioplayer_1592590857_bbc84baedd owner;
    final AudioItem item;

    Audioplayer_1592590857_bbc84baedd$16(Audioplayer_1592590857_bbc84baedd owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        Audioplayer_1592590857_bbc84baedd.access$2900(this.owner, this.item, result);
    }

    @Override
    public final void onError(String message, int type) {
        if (type == -3 || type == -1) {
            this.owner.lastErrorMessage = message;
        }
    }
}
