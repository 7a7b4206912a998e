/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the activity as context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_22c3371c07$19 implements Runnable {

    final Audioplayer_1592590857_22c3371c07 outer;

    Audioplayer_1592590857_22c3371c07$19(Audioplayer_1592590857_22c3371c07 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
