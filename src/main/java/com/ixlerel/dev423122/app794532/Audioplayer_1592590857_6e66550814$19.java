/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string, using the owner as
 * the Context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_6e66550814$19 implements Runnable {
    final Audioplayer_1592590857_6e66550814 owner;

    Audioplayer_1592590857_6e66550814$19(Audioplayer_1592590857_6e66550814 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
