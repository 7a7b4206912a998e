/*
 * Receives the outcome of a stream info task for one item, kept together with the outer instance,
 * and passes each result on through access$2900.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0f40805628$16 implements
		StreamInfoTask2.ResultListener {
	final Audioplayer_1592590857_0f40805628 this$0;
	final AudioItem val$item;

	Audioplayer_1592590857_0f40805628$16(
			Audioplayer_1592590857_0f40805628 audio, AudioItem audioItem) {
		this$0 = audio;
		val$item = audioItem;
	}

	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1592590857_0f40805628
				.access$2900(this$0, val$item, result);
	}

	@Override
	public final void onError(String errorMessage, int result) {
		// Only result codes -3 and -1 store the error message in lastHtml; any other code is
		// ignored.
		if ((result == -3) || (result == -1)) {
			this$0.lastHtml = errorMessage;
		}
	}
}
