package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user that track info could not be fetched.
 */
final class Audioplayer_1592590857_884c49e7c4$19 implements Runnable {
    final Audioplayer_1592590857_884c49e7c4 this$0;

    Audioplayer_1592590857_884c49e7c4$19(final Audioplayer_1592590857_884c49e7c4 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
