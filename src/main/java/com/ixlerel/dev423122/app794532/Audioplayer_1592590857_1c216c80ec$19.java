package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_1c216c80ec$19 implements Runnable {

	final Audioplayer_1592590857_1c216c80ec owner;

	Audioplayer_1592590857_1c216c80ec$19(Audioplayer_1592590857_1c216c80ec owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The pending dialog 3 is closed before the failure toast appears.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
