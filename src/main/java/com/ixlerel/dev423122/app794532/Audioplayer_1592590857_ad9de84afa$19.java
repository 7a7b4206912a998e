/*
 * Removes dialog 3 on the outer object and shows the unable_to_get_track_info text in a long
 * toast, using outer as the Context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_ad9de84afa$19 implements Runnable {
    Audioplayer_1592590857_ad9de84afa$19(final Audioplayer_1592590857_ad9de84afa _outer) {
        this.outer = _outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1592590857_ad9de84afa outer;
}
