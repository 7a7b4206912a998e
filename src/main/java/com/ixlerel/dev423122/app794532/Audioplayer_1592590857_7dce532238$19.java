/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_7dce532238$19 implements Runnable {
    final Audioplayer_1592590857_7dce532238 activity;

    Audioplayer_1592590857_7dce532238$19(Audioplayer_1592590857_7dce532238 audioplayer_1592590857_7dce532238) {
        this.activity = audioplayer_1592590857_7dce532238;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
