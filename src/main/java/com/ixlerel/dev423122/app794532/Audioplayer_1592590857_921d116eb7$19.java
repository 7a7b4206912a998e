package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_921d116eb7$19
		implements Runnable {
	Audioplayer_1592590857_921d116eb7$19(Audioplayer_1592590857_921d116eb7 arg1) {
		owner = arg1;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1592590857_921d116eb7 owner;
}
