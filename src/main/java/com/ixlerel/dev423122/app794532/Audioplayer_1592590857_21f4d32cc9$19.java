/*
 * Removes the activity's dialog 3 and shows a long toast saying the track info could not be got.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_21f4d32cc9$19
	implements Runnable
{

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1592590857_21f4d32cc9 activity;

	Audioplayer_1592590857_21f4d32cc9$19(Audioplayer_1592590857_21f4d32cc9 activity)
	{
		this.activity = activity;
	}
}
