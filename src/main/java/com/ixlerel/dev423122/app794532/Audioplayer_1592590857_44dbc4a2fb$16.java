/*
 * Receives the outcome of a stream-info request for one AudioItem and passes a successful result,
 * together with that item, to the player through access$2900.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_44dbc4a2fb$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_44dbc4a2fb audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_44dbc4a2fb$16(Audioplayer_1592590857_44dbc4a2fb audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_44dbc4a2fb.access$2900(audioplayer, item, result);
    }

    @Override
    public final void onError(String tag, int errorCode) {
        // Only error codes -3 and -1 are recorded, by keeping the tag in lastBadHtml; every other
        // code is ignored.
        if (errorCode == -3 || errorCode == -1) {
            audioplayer.lastBadHtml = tag;
        }
    }

}
