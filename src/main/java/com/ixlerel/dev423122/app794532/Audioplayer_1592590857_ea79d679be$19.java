/*
 * Runnable that removes dialog 3 from the player and shows a long toast saying track info could
 * not be obtained.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_ea79d679be$19 implements Runnable{

	final Audioplayer_1592590857_ea79d679be player;

	public final void run()
	{
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Audioplayer_1592590857_ea79d679be$19(Audioplayer_1592590857_ea79d679be player)
	{
		super();
		this.player = player;
	}
	
}
