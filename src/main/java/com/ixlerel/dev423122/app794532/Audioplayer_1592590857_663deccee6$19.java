/*
 * Runnable that removes dialog id 3 and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_663deccee6$19
implements Runnable {
    final Audioplayer_1592590857_663deccee6 owner;

    Audioplayer_1592590857_663deccee6$19(Audioplayer_1592590857_663deccee6 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
