/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_d97f4ddf17$19 implements Runnable {
    final Audioplayer_1592590857_d97f4ddf17 activity;

    Audioplayer_1592590857_d97f4ddf17$19(Audioplayer_1592590857_d97f4ddf17 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The activity serves as the Context for the toast text and display.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
