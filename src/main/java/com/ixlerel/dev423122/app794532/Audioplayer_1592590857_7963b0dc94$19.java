/*
 * Closes dialog 3 and shows a long toast, duration 1 being Toast.LENGTH_LONG, with the
 * unable_to_get_track_info message.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_7963b0dc94$19
        implements Runnable {
    final Audioplayer_1592590857_7963b0dc94 this$0;

    Audioplayer_1592590857_7963b0dc94$19(Audioplayer_1592590857_7963b0dc94 audioplayer_1592590857_7963b0dc94) {
        this.this$0 = audioplayer_1592590857_7963b0dc94;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
