/*
 * Passes a stream-info task's result, with its audio item, to a static helper of the parent, and
 * may keep an error message on the parent.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_74456415ad$16 implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_74456415ad parent;
    final AudioItem item;
    Audioplayer_1592590857_74456415ad$16(Audioplayer_1592590857_74456415ad parent_, AudioItem item_) {
        parent=parent_;
        item=item_; 
    }
    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_74456415ad.access$2900(parent, item, result);
    }

    @Override
    public final void onError(String msg, int level) {
        // Messages at any other level are dropped and leave any earlier errorMessage in place.
        if ((level == -3) || (level == -1)) {
            parent.errorMessage = msg;
        }
    }
}
