/*
 * Runnable that closes dialog 3 on the outer player and shows the unable_to_get_track_info string
 * as a long toast, with the player serving as the toast's Context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_e80e25af06$19 implements Runnable
{
	final Audioplayer_1592590857_e80e25af06 outer;

	Audioplayer_1592590857_e80e25af06$19(Audioplayer_1592590857_e80e25af06 audioPlayer)
	{
		outer = audioPlayer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
