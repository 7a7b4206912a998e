/*
 * Closes dialog 3 and tells the user in a long toast that track info could not be fetched. Unlike
 * $18, it opens no info dialog.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_aa3d0c124e$19 implements Runnable {
    final Audioplayer_1592590857_aa3d0c124e activity;

    Audioplayer_1592590857_aa3d0c124e$19(Audioplayer_1592590857_aa3d0c124e audioplayer_1592590857_aa3d0c124e) {
        this.activity = audioplayer_1592590857_aa3d0c124e;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
