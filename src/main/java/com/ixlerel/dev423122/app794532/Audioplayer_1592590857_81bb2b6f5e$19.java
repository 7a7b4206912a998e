/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_81bb2b6f5e$19 implements Runnable {
    
    final Audioplayer_1592590857_81bb2b6f5e outer;

    Audioplayer_1592590857_81bb2b6f5e$19(final Audioplayer_1592590857_81bb2b6f5e outer) {
        this.outer = outer;
    }
    
    public void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
