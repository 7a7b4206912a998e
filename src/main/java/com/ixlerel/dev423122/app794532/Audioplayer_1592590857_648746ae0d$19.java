/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message. It must run on
 * a thread with a Looper, such as the UI thread, for the toast to show.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_648746ae0d$19 implements Runnable {
	final Audioplayer_1592590857_648746ae0d this$0;

	Audioplayer_1592590857_648746ae0d$19(Audioplayer_1592590857_648746ae0d this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
