/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * leaving the activity's track-info fields unchanged.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_c180e31f3a$19 implements Runnable {
    final Audioplayer_1592590857_c180e31f3a activity;

    Audioplayer_1592590857_c180e31f3a$19(Audioplayer_1592590857_c180e31f3a mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
