/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, with the player
 * as the context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_89f64c95f6$19 implements Runnable
{
	final Audioplayer_1592590857_89f64c95f6 outer;

	Audioplayer_1592590857_89f64c95f6$19(Audioplayer_1592590857_89f64c95f6 player)
	{
		outer = player;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
