/*
 * Runnable that closes dialog 3 on the given activity and shows a long toast saying track
 * information could not be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_bb474b1194ErrorRunnable implements Runnable {
    final Audioplayer_1592590857_bb474b1194 outer;

    Audioplayer_1592590857_bb474b1194ErrorRunnable(Audioplayer_1592590857_bb474b1194 activity)
    {
      this.outer = activity;
    }

    @Override
    public final void run()
    {
      outer.removeDialog(3);
      Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
