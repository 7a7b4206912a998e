/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_07061e294f$19 implements Runnable {

    final Audioplayer_1592590857_07061e294f this$0;

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1592590857_07061e294f$19(Audioplayer_1592590857_07061e294f audioplayer_1592590857_07061e294f) {
        this$0 = audioplayer_1592590857_07061e294f;
    }
}
