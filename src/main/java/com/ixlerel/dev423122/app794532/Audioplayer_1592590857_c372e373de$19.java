/*
 * Removes dialog 3 from the player and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_c372e373de$19 implements Runnable {
    final Audioplayer_1592590857_c372e373de player;

    Audioplayer_1592590857_c372e373de$19(Audioplayer_1592590857_c372e373de player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
