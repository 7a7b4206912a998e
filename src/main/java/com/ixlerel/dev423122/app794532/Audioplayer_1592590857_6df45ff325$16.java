/*
 * Listener tied to one audio item and its outer player: a result is passed to the outer's
 * access$2900 together with that item, and an error may replace the outer's defaultImageUrl.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_6df45ff325$16 implements StreamInfoTask2.ResultListener {
    final AudioItem val$audioItem;
    final Audioplayer_1592590857_6df45ff325 val$outer;

    Audioplayer_1592590857_6df45ff325$16(Audioplayer_1592590857_6df45ff325 audioplayer_1592590857_6df45ff325, AudioItem audioItem) {
        this.val$outer = audioplayer_1592590857_6df45ff325;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1592590857_6df45ff325.access$2900(this.val$outer, this.val$audioItem, loadResult);
    }

    @Override
    public final void onError(String defaultImageUrl, int downloadState) {
        // Only states -3 and -1 overwrite the outer's defaultImageUrl; any other state leaves the
        // URL unchanged and the error is dropped.
        if (downloadState == -3 || downloadState == -1) {
            this.val$outer.defaultImageUrl = defaultImageUrl;
        }
    }
}
