/*
 * A Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_bacd5430b7$19
implements Runnable {
    final Audioplayer_1592590857_bacd5430b7 outer;

    Audioplayer_1592590857_bacd5430b7$19(Audioplayer_1592590857_bacd5430b7 player) {
        this.outer = player;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
