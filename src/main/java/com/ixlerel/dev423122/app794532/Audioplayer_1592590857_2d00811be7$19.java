/*
 * Removes dialog 3 and tells the user with a long toast that track info could not be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_2d00811be7$19
		implements Runnable
{
	final Audioplayer_1592590857_2d00811be7 audioplayer;
	
	Audioplayer_1592590857_2d00811be7$19(Audioplayer_1592590857_2d00811be7 player)
	{
		audioplayer = player;
	}
	
	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
