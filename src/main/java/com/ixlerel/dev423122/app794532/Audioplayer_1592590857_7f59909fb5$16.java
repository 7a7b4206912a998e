/*
 * Result listener bound to one outer object and AudioItem. A result is handed with the item to
 * access$2900, and errors -3 and -1 keep the returned html in lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7f59909fb5$16 implements Callbacks.ResultListener {
    final Audioplayer_1592590857_7f59909fb5 outer;
    final AudioItem item;

    Audioplayer_1592590857_7f59909fb5$16(Audioplayer_1592590857_7f59909fb5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_7f59909fb5.access$2900(this.outer, this.item, result);
    }

    @Override
    public final void onError(String html, int error) {
        // Any other error code leaves lastBadHtml unchanged and reports nothing.
        if (error == -3 || error == -1) {
            this.outer.lastBadHtml = html;
        }
    }
}
