/*
 * Removes dialog 3 from the owner and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_3c13b1fd23$19 implements Runnable {
    final Audioplayer_1592590857_3c13b1fd23 owner;

    Audioplayer_1592590857_3c13b1fd23$19(Audioplayer_1592590857_3c13b1fd23 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
