/*
 * Removes dialog 3 from the given activity and shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_86e9cf654f$19
	implements Runnable
{

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1592590857_86e9cf654f activity;

	Audioplayer_1592590857_86e9cf654f$19(Audioplayer_1592590857_86e9cf654f activity) {
		this.activity = activity;
	}
}
