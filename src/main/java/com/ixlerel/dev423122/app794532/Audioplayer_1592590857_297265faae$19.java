/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a toast on the
 * player.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_297265faae$19
    implements Runnable
{

    final Audioplayer_1592590857_297265faae this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1592590857_297265faae$19(Audioplayer_1592590857_297265faae audioplayer_1592590857_297265faae)
    {
        this$0 = audioplayer_1592590857_297265faae;
    }
}
