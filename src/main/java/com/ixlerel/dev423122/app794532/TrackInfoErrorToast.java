/*
 * Removes dialog 3 from the owner and shows a long toast with the unable-to-get-track-info string.
 * As a Runnable it can be posted to run later.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audioplayer_1592590857_2c5adc78f2 owner;

    TrackInfoErrorToast(Audioplayer_1592590857_2c5adc78f2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
