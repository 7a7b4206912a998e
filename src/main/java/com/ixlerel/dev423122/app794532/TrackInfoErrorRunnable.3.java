/*
 * Dismisses dialog 3 on the player, then shows a long toast with the unable-to-get-track-info
 * string, using the player as the toast's context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1592590857_3604bf48ed player;

    TrackInfoErrorRunnable(final Audioplayer_1592590857_3604bf48ed player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG
        ).show();
    }
}
