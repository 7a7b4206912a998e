/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; it changes
 * no other state in the activity.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_0b40493e16_TrackInfoErrorTask implements Runnable {
    final Audioplayer_1592590857_0b40493e16 activity;

    Audioplayer_1592590857_0b40493e16_TrackInfoErrorTask(Audioplayer_1592590857_0b40493e16 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
