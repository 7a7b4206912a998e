/*
 * Forwards a StreamInfoTask2 result for one AudioItem to the outer player's loadTrackInfo. Error
 * messages are kept in lastBadHtml only for types -3 and -1, and other errors are dropped.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_adb4ce2fe9$16 implements StreamInfoTask2.ResultListener {
	Audioplayer_1592590857_adb4ce2fe9$16(final Audioplayer_1592590857_adb4ce2fe9 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	final Audioplayer_1592590857_adb4ce2fe9 outer;
	final AudioItem item;
	@Override
	public final void onResult(LoadResult result) {
		outer.loadTrackInfo(item, result);
	}
	@Override
	public final void onError(String message, int type) {
		if (type == -3 || type == -1) {
			outer.lastBadHtml = message;
		}
	}
}
