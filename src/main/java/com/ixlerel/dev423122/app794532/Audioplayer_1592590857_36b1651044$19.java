/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast; the
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_36b1651044$19 implements Runnable {
    final Audioplayer_1592590857_36b1651044 outer;

    Audioplayer_1592590857_36b1651044$19(Audioplayer_1592590857_36b1651044 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
