package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_663deccee6$19
implements Runnable {
    final /* synthetic */ Audioplayer_1592590857_663deccee6 owner;

    Audioplayer_1592590857_663deccee6$19(Audioplayer_1592590857_663deccee6 audioplayer_1592590857_663deccee6) {
        this.owner = audioplayer_1592590857_663deccee6;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // The toast uses duration 1, which is LENGTH_LONG, once dialog 3 is dismissed.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
