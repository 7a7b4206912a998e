/*
 * Passes one audio item's loader outcome to the owning activity. Results go to onAudioItemResult
 * with the item, and errors only update lastErrorMessage.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_2507f92d85$16 implements ResultLoader.ResultListener {

	final Audioplayer_1592590857_2507f92d85 owner;
	final AudioItem item;

	Audioplayer_1592590857_2507f92d85$16(Audioplayer_1592590857_2507f92d85 activity, AudioItem item) {
		owner = activity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		owner.onAudioItemResult(item, result);
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
		// Only error codes -3 and -1 keep their message; any other code is dropped without a
		// trace.
		if (errorCode == -3 || errorCode == -1) {
			owner.lastErrorMessage = errorMessage;
		}
	}
}
