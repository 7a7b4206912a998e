/*
 * Passes a stream info result to the activity's loadTrackInfo for the captured item. On error, it
 * keeps the returned html only when the code is -3 or -1 and ignores every other code.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c166551ede$16 implements StreamInfoTask2.ResultListener {
	final Audioplayer_1592590857_c166551ede activity;
	final AudioItem item;
	
	Audioplayer_1592590857_c166551ede$16(final Audioplayer_1592590857_c166551ede activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onResult(final LoadResult loadResult) {
		this.activity.loadTrackInfo(this.item, loadResult);
	}
	
	@Override
	public final void onError(final String html, final int code) {
		if (code == -3 || code == -1) {
			this.activity.lastBadHtml = html;
		}
	}
}
