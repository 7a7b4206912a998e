/*
 * Closes dialog 3 and shows a toast that track info could not be fetched; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_b741c7dc30$19 implements Runnable {

	final Audioplayer_1592590857_b741c7dc30 activity;

	Audioplayer_1592590857_b741c7dc30$19(Audioplayer_1592590857_b741c7dc30 audioplayer) {
		activity = audioplayer;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
