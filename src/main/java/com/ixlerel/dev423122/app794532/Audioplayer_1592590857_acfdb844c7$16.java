/*
 * Receives the outcome of a StreamInfoTask2 request for one AudioItem on behalf of the player:
 * results go to access$2900 together with that item, and errors only store their message on the
 * player.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_acfdb844c7$16 implements StreamInfoTask2.ResultListener {

	final Audioplayer_1592590857_acfdb844c7 player;
	final AudioItem item;

    Audioplayer_1592590857_acfdb844c7$16(Audioplayer_1592590857_acfdb844c7 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_acfdb844c7.access$2900(player, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 set streamErrorMessage; every other code is ignored and leaves the
        // previous message in place.
        if (code == -3 || code == -1) player.streamErrorMessage = message;
    }
}
