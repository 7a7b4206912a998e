/*
 * Forwards a stream-info result for one item to the owning activity's showTrackInfo, and keeps the
 * HTML of certain errors.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_82ed456766$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_82ed456766 this$0;
    final AudioItem item;

    Audioplayer_1592590857_82ed456766$16(Audioplayer_1592590857_82ed456766 this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        this.this$0.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String html, int response) {
        // Only response codes -3 and -1 store the HTML in lastBadHtml; any other code is ignored.
        if (response == -3 || response == -1) {
            this.this$0.lastBadHtml = html;
        }
    }
}
