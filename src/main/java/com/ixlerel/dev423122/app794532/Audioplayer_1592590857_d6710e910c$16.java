/*
 * Receives the stream info outcome for one AudioItem on behalf of
 * Audioplayer_1592590857_d6710e910c. A result is passed along with the item to access$2900. An
 * error only records its caption in lastErrorCaption, and only when the error type is -3 or -1;
 * other types are ignored.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d6710e910c$16 implements StreamInfoTask2.ResultListener {
	final Audioplayer_1592590857_d6710e910c outer;
	final AudioItem item;
	Audioplayer_1592590857_d6710e910c$16(Audioplayer_1592590857_d6710e910c that, AudioItem item_) {
		outer = that;
		item = item_;
	}
	@Override public final void onResult(LoadResult result) {
		Audioplayer_1592590857_d6710e910c.access$2900(outer, item, result);
	}
	@Override public final void onError(String errorCaption, int errorType) {
		if ((errorType == -3) || (errorType == -1)) {
			outer.lastErrorCaption = errorCaption;
		}
	}
}
