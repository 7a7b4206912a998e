/*
 * Passes a stream-info task's callbacks on to the player. A result goes to loadTrackInfo together
 * with the item. An error keeps its HTML only when the status is -3 or -1; any other status leaves
 * lastBadHtml unchanged.
 */
package com.ixlerel.dev423122.app794532;

final class TrackLoadResultListener implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_3604bf48ed player;
    final AudioItem item;

    TrackLoadResultListener(
            final Audioplayer_1592590857_3604bf48ed player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_3604bf48ed.loadTrackInfo(player, item, result);
    }

    @Override
    public final void onError(String html, int errorStatus) {
        if (errorStatus == -3
                || errorStatus == -1) {
            player.lastBadHtml = html;
        }
    }
}
