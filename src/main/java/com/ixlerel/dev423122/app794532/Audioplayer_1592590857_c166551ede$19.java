package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_c166551ede$19 implements Runnable {
	final Audioplayer_1592590857_c166551ede this$0;
	
	Audioplayer_1592590857_c166551ede$19(final Audioplayer_1592590857_c166551ede audioplayer_1592590857_c166551ede) {
		this.this$0 = audioplayer_1592590857_c166551ede;
	}
	
	@Override
	public final void run() {
		// Closes dialog 3 before the toast; a duration of 1 is Toast.LENGTH_LONG.
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
