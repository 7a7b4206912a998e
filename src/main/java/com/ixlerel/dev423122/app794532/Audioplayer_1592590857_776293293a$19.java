/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast, with the outer
 * activity as its context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_776293293a$19 implements Runnable {
    final /* synthetic */ Audioplayer_1592590857_776293293a this$0;

    Audioplayer_1592590857_776293293a$19(final Audioplayer_1592590857_776293293a this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // show() is needed to display the toast, since makeText only builds it.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
