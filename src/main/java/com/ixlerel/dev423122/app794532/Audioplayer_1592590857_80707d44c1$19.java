/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_80707d44c1$19 implements Runnable {
	final Audioplayer_1592590857_80707d44c1 activity;
	Audioplayer_1592590857_80707d44c1$19(Audioplayer_1592590857_80707d44c1 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
