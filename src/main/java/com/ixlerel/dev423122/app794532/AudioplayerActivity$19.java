/*
 * Closes dialog 3 and shows a toast saying the track info could not be fetched; the literal 1 is
 * the value of Toast.LENGTH_LONG.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity outer;

    AudioplayerActivity$19(AudioplayerActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast msg = Toast.makeText(outer, R.string.unable_to_get_track_info, 1);
        msg.show();
    }
}
