/*
 * When run, removes the activity's dialog 3 and shows a toast with the unable_to_get_track_info
 * string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_97f16b8110$TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1592590857_97f16b8110 self;

    Audioplayer_1592590857_97f16b8110$TrackInfoErrorRunnable(Audioplayer_1592590857_97f16b8110 self)
    {
        this.self = self;
    }

    @Override
    public final void run()
    {
        self.removeDialog(3);
        Toast.makeText(self, R.string.unable_to_get_track_info, 1).show();
    }
}
