/*
 * Run on the activity, it removes dialog 3 and shows a long toast with the
 * R.string.unable_to_get_track_info message.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_af14576bde$19 implements Runnable { 

    Audioplayer_1592590857_af14576bde$19(Audioplayer_1592590857_af14576bde activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The activity itself serves as the toast's context.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audioplayer_1592590857_af14576bde owner;
}
