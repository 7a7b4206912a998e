package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_1c216c80ec$19 implements java.lang.Runnable {

	final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec this$0;

	Audioplayer_1592590857_1c216c80ec$19(com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec audioplayer_1592590857_1c216c80ec) {
		this.this$0 = audioplayer_1592590857_1c216c80ec;
	}

	@Override
	public final void run() {
		// The pending dialog 3 is closed before the failure toast appears; toast duration 1 is
		// LENGTH_LONG.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
