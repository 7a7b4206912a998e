/*
 * Runnable that removes dialog 3 on the outer player and shows the unable_to_get_track_info string
 * as a long toast, since duration 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_6df45ff325$19 implements Runnable {
    final Audioplayer_1592590857_6df45ff325 val$outer;

    Audioplayer_1592590857_6df45ff325$19(Audioplayer_1592590857_6df45ff325 audioplayer_1592590857_6df45ff325) {
        this.val$outer = audioplayer_1592590857_6df45ff325;
    }

    @Override
    public final void run() {
        this.val$outer.removeDialog(3);
        Toast.makeText(this.val$outer, R.string.unable_to_get_track_info, 1).show();
    }
}
