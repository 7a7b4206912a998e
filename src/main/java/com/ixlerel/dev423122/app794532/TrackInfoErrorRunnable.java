/*
 * Runnable that removes dialog 3 from outer and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1592590857_27b64f33c5 outer;
    TrackInfoErrorRunnable(Audioplayer_1592590857_27b64f33c5 outer) {
        this.outer = outer;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
