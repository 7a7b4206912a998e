package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying that track info could not be loaded.
 */
final class Audioplayer_1592590857_21f4d32cc9$19
	implements Runnable
{

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1592590857_21f4d32cc9 this$0;

	Audioplayer_1592590857_21f4d32cc9$19(Audioplayer_1592590857_21f4d32cc9 audioplayer_1592590857_21f4d32cc9)
	{
		this$0 = audioplayer_1592590857_21f4d32cc9;
	}
}
