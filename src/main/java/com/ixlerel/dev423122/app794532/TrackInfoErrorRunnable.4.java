/*
 * Removes dialog 3 from the given activity and shows a long toast with the
 * unable-to-get-track-info message.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final AudioplayerActivity activity;

    TrackInfoErrorRunnable(final AudioplayerActivity main) {
        activity = main;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
