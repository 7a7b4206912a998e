/*
 * Removes dialog 3 and shows the unable_to_get_track_info string in a long toast.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_75088af987$19 implements Runnable {
    final Audioplayer_1592590857_75088af987 activity;

    Audioplayer_1592590857_75088af987$19(Audioplayer_1592590857_75088af987 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
