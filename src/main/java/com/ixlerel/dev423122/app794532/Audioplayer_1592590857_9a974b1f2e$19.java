/*
 * Removes dialog 3 from the activity and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_9a974b1f2e$19 implements Runnable {

    final Audioplayer_1592590857_9a974b1f2e activity;

    Audioplayer_1592590857_9a974b1f2e$19(Audioplayer_1592590857_9a974b1f2e activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
