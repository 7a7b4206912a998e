/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast; the duration value 1
 * equals Toast.LENGTH_LONG.
 */
package com.ixlerel.developer.app;

import android.widget.Toast;

final class Audioplayer_Main_PlayerActivity$19 implements Runnable {
    final /* synthetic */ Audioplayer_Main_PlayerActivity this$0;

    Audioplayer_Main_PlayerActivity$19(Audioplayer_Main_PlayerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
