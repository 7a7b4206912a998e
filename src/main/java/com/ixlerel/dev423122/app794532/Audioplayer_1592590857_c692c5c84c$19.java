/*
 * Closes the activity's dialog 3 and reports that track info could not be obtained with a long
 * toast.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_c692c5c84c$19 implements Runnable {
    final Audioplayer_1592590857_c692c5c84c activity;

    Audioplayer_1592590857_c692c5c84c$19(final Audioplayer_1592590857_c692c5c84c activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The activity serves as the toast's Context.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
