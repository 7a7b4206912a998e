package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_5b7251c6f2$19 implements Runnable {
	final Audioplayer_1592590857_5b7251c6f2 this$0;

	Audioplayer_1592590857_5b7251c6f2$19(final Audioplayer_1592590857_5b7251c6f2 this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
