/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_c5aab44c6c$19 implements Runnable {
    final Audioplayer_1592590857_c5aab44c6c activity;

    Audioplayer_1592590857_c5aab44c6c$19(Audioplayer_1592590857_c5aab44c6c activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
