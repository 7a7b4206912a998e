package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports with a long toast that track info could not be fetched.
 */
final class Audioplayer_1592590857_86e9cf654f$19
	implements Runnable
{

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1592590857_86e9cf654f this$0;

	Audioplayer_1592590857_86e9cf654f$19(Audioplayer_1592590857_86e9cf654f playeractivity) {
		this$0 = playeractivity;
	}
}
