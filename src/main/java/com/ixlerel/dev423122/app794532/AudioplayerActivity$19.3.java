/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {

    final AudioplayerActivity owner;

    AudioplayerActivity$19(AudioplayerActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG)
                .show();
    }
}
