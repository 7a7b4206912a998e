/*
 * Removes dialog 3 and shows a long toast with R.string.unable_to_get_track_info in place of any
 * info dialog.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_bea1c817ce$19 implements Runnable {
    final Audioplayer_1592590857_bea1c817ce activity;

    Audioplayer_1592590857_bea1c817ce$19(final Audioplayer_1592590857_bea1c817ce activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
