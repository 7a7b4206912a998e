/*
 * Receives the outcome of a StreamInfoTask2 request for one AudioItem and passes it to the owner:
 * a result goes to handleStreamInfo together with the item, and an error message is stored in the
 * owner's streamError only for codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_6e66550814$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_6e66550814 owner;
    final AudioItem item;

    Audioplayer_1592590857_6e66550814$16(Audioplayer_1592590857_6e66550814 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        this.owner.handleStreamInfo(this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other code is ignored, so streamError keeps whatever value it held before.
        switch (code) {
            case -3:
            case -1:
                this.owner.streamError = message;
                break;
        }
    }
}
