/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_7f59909fb5$19 implements Runnable {
    final Audioplayer_1592590857_7f59909fb5 outer;

    Audioplayer_1592590857_7f59909fb5$19(Audioplayer_1592590857_7f59909fb5 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
