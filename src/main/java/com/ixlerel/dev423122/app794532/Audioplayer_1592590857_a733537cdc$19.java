/*
 * Closes dialog 3 and shows a toast saying that track info could not be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_a733537cdc$19 implements Runnable {
	final /* synthetic */ Audioplayer_1592590857_a733537cdc this$0;

	Audioplayer_1592590857_a733537cdc$19(Audioplayer_1592590857_a733537cdc paramAudioplayer_1592590857_a733537cdc) {
		this.this$0 = paramAudioplayer_1592590857_a733537cdc;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
