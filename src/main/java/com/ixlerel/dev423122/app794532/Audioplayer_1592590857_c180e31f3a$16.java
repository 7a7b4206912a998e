/*
 * Listener tied to one activity and audio item: onStatus keeps the message text only for codes -3
 * and -1, and onResult passes the item and load result back to the activity through access$2900.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c180e31f3a$16 implements Callbacks.ResultListener {
    final Audioplayer_1592590857_c180e31f3a activity;
    final AudioItem val$item;

    Audioplayer_1592590857_c180e31f3a$16(Audioplayer_1592590857_c180e31f3a mainActivity, AudioItem audioItem) {
        this.activity = mainActivity;
        this.val$item = audioItem;
    }

    @Override
    public final void onStatus(String str, int i) {
        if (i == -3 || i == -1) {
            this.activity.statusMessage = str;
        }
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1592590857_c180e31f3a.access$2900(this.activity, this.val$item, loadResult);
    }
}
