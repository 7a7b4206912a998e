/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, for when track
 * info cannot be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_83046ac2c2$19 implements Runnable {
    final /* synthetic */ Audioplayer_1592590857_83046ac2c2 activity;

    Audioplayer_1592590857_83046ac2c2$19(Audioplayer_1592590857_83046ac2c2 Audioplayer_1592590857_83046ac2c2) {
        this.activity = Audioplayer_1592590857_83046ac2c2;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
