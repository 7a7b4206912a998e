/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string instead of the
 * track-info panel.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_b535a5f7a5$19 implements Runnable {
    final Audioplayer_1592590857_b535a5f7a5 audioplayer;

    Audioplayer_1592590857_b535a5f7a5$19(final Audioplayer_1592590857_b535a5f7a5 audioplayer) {
        this.audioplayer = audioplayer;
    }
    
    @Override
    public final void run() {
        audioplayer.removeDialog(3);

        // The player is passed as the toast's context.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
