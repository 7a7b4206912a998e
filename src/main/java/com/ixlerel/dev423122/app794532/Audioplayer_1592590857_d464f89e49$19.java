/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a toast on the
 * outer player.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_d464f89e49$19 implements Runnable
{
    final Audioplayer_1592590857_d464f89e49 audioplayer;
    
    Audioplayer_1592590857_d464f89e49$19(final Audioplayer_1592590857_d464f89e49 audioplayer) {
        this.audioplayer = audioplayer;
    }
    
    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, 1).show();
    }
}
