/*
 * Ends a failed track-info request by dismissing dialog 3 and showing the unable_to_get_track_info
 * string as a long toast on the player.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_4d3617ccde$19 implements Runnable {
    final Audioplayer_1592590857_4d3617ccde audioplayer;

    Audioplayer_1592590857_4d3617ccde$19(Audioplayer_1592590857_4d3617ccde audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
