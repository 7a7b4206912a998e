/*
 * A Runnable that, when run, removes the player's dialog 3 and then shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audioplayer_1592590857_4e0505aa8e audioplayer;
    TrackInfoErrorToast(Audioplayer_1592590857_4e0505aa8e audioplayer) {
        this.audioplayer = audioplayer;
    }
    @Override
    public void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
