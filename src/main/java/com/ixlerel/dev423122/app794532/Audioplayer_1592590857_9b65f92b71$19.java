/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_9b65f92b71$19 implements Runnable {

    final Audioplayer_1592590857_9b65f92b71 outer;

    Audioplayer_1592590857_9b65f92b71$19(Audioplayer_1592590857_9b65f92b71 this$0) {
        outer = this$0;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
