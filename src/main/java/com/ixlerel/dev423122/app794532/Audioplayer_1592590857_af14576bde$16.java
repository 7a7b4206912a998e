/*
 * Passes a stream-info task's result to the activity together with the audio item this listener
 * was created for; on error it keeps the returned html on the activity only for codes -3 and -1
 * and ignores the rest.
 */
package com.ixlerel.dev423122.app794532;

// References Audioplayer_1592590857_af14576bde.access$2900
final class Audioplayer_1592590857_af14576bde$16 implements StreamInfoTask2.ResultListener { 

    Audioplayer_1592590857_af14576bde$16(Audioplayer_1592590857_af14576bde activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_af14576bde.access$2900(owner, item, result);
    }

    @Override
    public final void onError(String html, int code) {
        if (code == -3 || code == -1) {
            owner.lastBadHtml = html;
        }
    }

    private final Audioplayer_1592590857_af14576bde owner;
    private final AudioItem item;
}
