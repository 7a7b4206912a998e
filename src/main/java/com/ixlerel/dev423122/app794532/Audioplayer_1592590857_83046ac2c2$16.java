/*
 * Listens for the result of a stream-info lookup for one audio item: a result is handed to the
 * activity's showTrackInfo with that item, and an error with code -3 or -1 stores its string in
 * the activity's lastBadHtml; other error codes are ignored.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_83046ac2c2$16 implements StreamInfoTask2.ResultListener {
    final /* synthetic */ Audioplayer_1592590857_83046ac2c2 activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1592590857_83046ac2c2$16(Audioplayer_1592590857_83046ac2c2 Audioplayer_1592590857_83046ac2c2, AudioItem audioItem) {
        this.activity = Audioplayer_1592590857_83046ac2c2;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        this.activity.showTrackInfo(this.item, loadResult);
    }

    @Override
    public final void onError(String str, int i) {
        if (i == -3 || i == -1) {
            this.activity.lastBadHtml = str;
        }
    }
}
