/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string, leaving every
 * track-info field unchanged.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_acfdb844c7$19 implements Runnable {

	final Audioplayer_1592590857_acfdb844c7 player;

    Audioplayer_1592590857_acfdb844c7$19(Audioplayer_1592590857_acfdb844c7 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
