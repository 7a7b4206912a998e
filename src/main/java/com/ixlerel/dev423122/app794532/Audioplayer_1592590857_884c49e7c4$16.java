/*
 * Result listener tied to one AudioItem: it passes each LoadResult, together with that item, to
 * the activity through access$2900. It keeps the raw response text in the activity's lastHtml only
 * for codes -3 and -1; other codes leave lastHtml as it was.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_884c49e7c4$16 implements TrackInfoLoader.ResultListener {
    final Audioplayer_1592590857_884c49e7c4 this$0;
    final AudioItem val$item;

    Audioplayer_1592590857_884c49e7c4$16(final Audioplayer_1592590857_884c49e7c4 this$0, final AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1592590857_884c49e7c4.access$2900(this.this$0, val$item, loadResult);
    }

    @Override
    public final void onRawResponse(final String s, final int n) {
        if (n == -3 || n == -1) {
            this.this$0.lastHtml = s;
        }
    }
}
