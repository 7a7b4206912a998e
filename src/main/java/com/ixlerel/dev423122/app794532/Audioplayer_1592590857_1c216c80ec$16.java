/*
 * Listener bound to one activity instance and one audio item for a StreamInfoTask2 request. A
 * result is passed, with the item, to the activity's access$2900, and an error message is kept
 * only for two error codes.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_1c216c80ec$16 implements com.ixlerel.dev423122.app794532.StreamInfoTask2.ResultListener {

	final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec this$0;
	final com.ixlerel.dev423122.app794532.AudioItem val$item;

	Audioplayer_1592590857_1c216c80ec$16(com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec audioplayer_1592590857_1c216c80ec, com.ixlerel.dev423122.app794532.AudioItem audioitem) {
		this.this$0 = audioplayer_1592590857_1c216c80ec;
		val$item = audioitem;
	}

	@Override
	public final void onResult(com.ixlerel.dev423122.app794532.LoadResult loadresult) {
		com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.access$2900(this$0, val$item, loadresult);
	}

	@Override
	public final void onError(String s, int i) {
		// Only codes -3 and -1 store the message in lastErrorHtml; any other code is ignored.
		if (i == -3 || i == -1)
			this$0.lastErrorHtml = s;
	}
}
