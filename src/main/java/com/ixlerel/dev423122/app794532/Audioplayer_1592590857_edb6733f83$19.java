/*
 * Reports a failed track info lookup: it removes the dialog with id 3 and shows a long toast with
 * the unable_to_get_track_info text.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_edb6733f83$19
implements Runnable {

    final Audioplayer_1592590857_edb6733f83 player;

    Audioplayer_1592590857_edb6733f83$19(Audioplayer_1592590857_edb6733f83 player) {
        this.player = player;
    }

    @Override
    public final void run() {

        player.removeDialog(3);

        // Error message
        Toast toast =  Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();

    }
}
