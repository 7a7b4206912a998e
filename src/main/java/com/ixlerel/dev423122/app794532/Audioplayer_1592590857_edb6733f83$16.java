/*
 * Hands a finished lookup for its item to the player, and on error stores the page text in the
 * player only for codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

// receives the result and status updates of a track info lookup

final class Audioplayer_1592590857_edb6733f83$16
implements StreamInfoTask2.ResultListener {

    final Audioplayer_1592590857_edb6733f83 player;
    final AudioItem item;

    Audioplayer_1592590857_edb6733f83$16(Audioplayer_1592590857_edb6733f83 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        player.onTrackInfoLoaded(item, result);
    }

    @Override
    public final void onError(String html, int code) {
        // Other error codes have no effect on the player.
        if (code == -3 || code == -1) {
            player.lastHtml = html;
        }
    }
}
