/*
 * Removes the owner's dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class PlayerTrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1592590857_5cdfe8a841 owner;

    PlayerTrackInfoErrorRunnable(Audioplayer_1592590857_5cdfe8a841 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
