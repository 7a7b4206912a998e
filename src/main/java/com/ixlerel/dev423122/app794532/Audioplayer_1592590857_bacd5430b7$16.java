/*
 * A StreamInfoTask2 listener bound to one audio item. It hands each result, with that item, to a
 * static method of the player. On error it stores the message in the player's streamErrorMessage
 * only for codes -1 and -3 and ignores every other code.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bacd5430b7$16
implements StreamInfoTask2.ResultListener {
    final AudioItem audioItem;
    final Audioplayer_1592590857_bacd5430b7 outer;

    Audioplayer_1592590857_bacd5430b7$16(Audioplayer_1592590857_bacd5430b7 player, AudioItem item) {
        this.outer = player;
        this.audioItem = item;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1592590857_bacd5430b7.access$2900(this.outer, this.audioItem, loadResult);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            this.outer.streamErrorMessage = message;
        }
    }
}
