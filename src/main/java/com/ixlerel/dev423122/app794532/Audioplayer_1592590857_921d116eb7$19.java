/*
 * Removes dialog 3 from the owner and shows a long toast with the unable_to_get_track_info string,
 * using the owner as the context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_921d116eb7$19
		implements Runnable {
	Audioplayer_1592590857_921d116eb7$19(Audioplayer_1592590857_921d116eb7 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1592590857_921d116eb7 owner;
}
