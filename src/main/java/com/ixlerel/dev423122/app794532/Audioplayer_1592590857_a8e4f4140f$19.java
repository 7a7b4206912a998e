package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

/**
 * Removes dialog 3 on the activity this$0 and shows a long toast saying the track info could not
 * be fetched.
 */
final class Audioplayer_1592590857_a8e4f4140f$19 implements Runnable {

	final Audioplayer_1592590857_a8e4f4140f this$0;

	Audioplayer_1592590857_a8e4f4140f$19(Audioplayer_1592590857_a8e4f4140f this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
