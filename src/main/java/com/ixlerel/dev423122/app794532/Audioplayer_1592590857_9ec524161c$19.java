/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast, where duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    private final Audioplayer_1592590857_9ec524161c outer;

    TrackInfoErrorTask(Audioplayer_1592590857_9ec524161c this$0) {
        this.outer = this$0;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
