/*
 * Relays a stream-info lookup for one audio item back to the player. A result goes to the player's
 * static metadata handler with the item, and an error keeps the returned html on the player only
 * for type codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_4d3617ccde$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_4d3617ccde audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_4d3617ccde$16(final Audioplayer_1592590857_4d3617ccde audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_4d3617ccde.onMetadataLoaded(this.audioplayer, this.item, result);
    }

    @Override
    public final void onError(String html, int type) {
        if (type == -3 || type == -1) {
            this.audioplayer.lastBadHtml = html;
        }
    }
}
