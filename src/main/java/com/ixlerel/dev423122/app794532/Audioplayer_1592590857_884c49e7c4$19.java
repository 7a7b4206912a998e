/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the activity as the toast's context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_884c49e7c4$19 implements Runnable {
    final Audioplayer_1592590857_884c49e7c4 activity;

    Audioplayer_1592590857_884c49e7c4$19(final Audioplayer_1592590857_884c49e7c4 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
