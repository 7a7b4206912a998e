/*
 * Removes dialog 3 and shows the unable_to_get_track_info string in a long Toast.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_68c098bf80$19 implements Runnable {
    final Audioplayer_1592590857_68c098bf80 outer;

    Audioplayer_1592590857_68c098bf80$19(final Audioplayer_1592590857_68c098bf80 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
