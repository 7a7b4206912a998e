package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_82ed456766$19 implements Runnable {
    final Audioplayer_1592590857_82ed456766 this$0;

    Audioplayer_1592590857_82ed456766$19(Audioplayer_1592590857_82ed456766 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The value 1 is Toast.LENGTH_LONG. Dialog 3 is removed first so the message is not hidden
        // behind it.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
