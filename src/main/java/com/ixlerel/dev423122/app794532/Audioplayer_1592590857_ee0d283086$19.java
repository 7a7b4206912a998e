package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_ee0d283086$19 implements Runnable {
	final Audioplayer_1592590857_ee0d283086 this$0;

	Audioplayer_1592590857_ee0d283086$19(Audioplayer_1592590857_ee0d283086 activity) {
		this.this$0 = activity;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// The duration argument 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
