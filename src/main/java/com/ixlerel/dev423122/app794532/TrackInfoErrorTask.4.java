/*
 * Runnable that removes the owner's dialog 3 and shows a long toast saying the track info could
 * not be obtained; the owner also serves as the toast's Context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable
{
    final Audioplayer_1592590857_e35cd7401f owner;
    TrackInfoErrorTask(Audioplayer_1592590857_e35cd7401f owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
              .show();
    }
}
