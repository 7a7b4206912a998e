/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_fb85a75b05$19 implements Runnable
{
	final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05 player;
    
    Audioplayer_1592590857_fb85a75b05$19(final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
    	player.removeDialog(3);
        // 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
