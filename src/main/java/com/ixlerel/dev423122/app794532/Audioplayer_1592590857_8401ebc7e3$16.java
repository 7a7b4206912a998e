/*
 * Forwards a StreamInfoTask2 result with its item to the outer object, and on error codes -3 and
 * -1 only, keeps the returned HTML in lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_8401ebc7e3$16 implements StreamInfoTask2.ResultListener {
	final Audioplayer_1592590857_8401ebc7e3 outer;
	final AudioItem item;

	Audioplayer_1592590857_8401ebc7e3$16(
			Audioplayer_1592590857_8401ebc7e3 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1592590857_8401ebc7e3.access$2900(this.outer, this.item, result);
	}
	
	@Override
	public final void onError (String html, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			this.outer.lastBadHtml = html;
		}
	}
}
