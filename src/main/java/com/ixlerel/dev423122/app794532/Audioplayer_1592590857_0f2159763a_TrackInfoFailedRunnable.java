/*
 * Run for the activity when track info cannot be fetched: removes the dialog with id 3 and shows a
 * long toast with the unable_to_get_track_info message.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_0f2159763a_TrackInfoFailedRunnable implements Runnable {

    final Audioplayer_1592590857_0f2159763a activity;

    Audioplayer_1592590857_0f2159763a_TrackInfoFailedRunnable(final Audioplayer_1592590857_0f2159763a activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
