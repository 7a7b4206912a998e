package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_82ed456766$19 implements Runnable {
    final Audioplayer_1592590857_82ed456766 activity;

    Audioplayer_1592590857_82ed456766$19(Audioplayer_1592590857_82ed456766 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed first so the message is not hidden behind it.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
