/*
 * Closes the owner's dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_e7dd97fc8a$19 implements Runnable {
    final Audioplayer_1592590857_e7dd97fc8a owner;

    Audioplayer_1592590857_e7dd97fc8a$19(Audioplayer_1592590857_e7dd97fc8a owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
