/*
 * Closes dialog 3 and shows a toast saying the track info could not be fetched; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_7556425aa9$19
	implements Runnable
{

	Audioplayer_1592590857_7556425aa9$19(Audioplayer_1592590857_7556425aa9 audioplayer_1592590857_7556425aa1)
	{
		outer = audioplayer_1592590857_7556425aa1;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1592590857_7556425aa9 outer;
}
