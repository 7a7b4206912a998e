/*
 * Removes dialog 3 on the owner and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_85c0bf3434$19 implements Runnable {
    Audioplayer_1592590857_85c0bf3434$19(Audioplayer_1592590857_85c0bf3434 owner) {
        this.owner = owner;
    }

    final Audioplayer_1592590857_85c0bf3434 owner;

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
