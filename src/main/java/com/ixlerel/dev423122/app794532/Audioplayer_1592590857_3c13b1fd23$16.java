/*
 * Receives a stream-info task's outcome for one audio item: a result is handed to the owner
 * together with the item, and an error with code -3 or -1 keeps the returned HTML on the owner.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_3c13b1fd23$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_3c13b1fd23 owner;
    final AudioItem item;

    Audioplayer_1592590857_3c13b1fd23$16(Audioplayer_1592590857_3c13b1fd23 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_3c13b1fd23.access$2900(this.owner, this.item, result);
    }

    @Override
    public final void onError(String html, int code) {
        if(code == -3 || code == -1) {
            this.owner.lastBadHtml = html;
        }
    }
}
