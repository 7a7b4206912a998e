/*
 * Receives the result of a stream-info lookup for one audio item and hands it, with the item, to
 * the player. On an error whose code is -3 or -1, it records the failing URL on the player.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c372e373de$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_c372e373de player;
    final AudioItem item;

    Audioplayer_1592590857_c372e373de$16(Audioplayer_1592590857_c372e373de player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_c372e373de.access$2900(player, item, result);
    }

    @Override
    public final void onError(String url, int loadResult) {
        if ((loadResult == -3) || (loadResult == -1)) {
            player.failedStreamUrl = url;
        }
    }
}
