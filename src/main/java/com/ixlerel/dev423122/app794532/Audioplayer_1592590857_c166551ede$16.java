package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c166551ede$16 implements StreamInfoTask2.ResultListener {
	final Audioplayer_1592590857_c166551ede this$0;
	final AudioItem item;
	
	Audioplayer_1592590857_c166551ede$16(final Audioplayer_1592590857_c166551ede audioplayer_1592590857_c166551ede, final AudioItem item) {
		this.this$0 = audioplayer_1592590857_c166551ede;
		this.item = item;
	}
	
	@Override
	public final void onResult(final LoadResult loadResult) {
		// Passes the result straight back to the outer player for this item.
		this.this$0.loadTrackInfo(this.item, loadResult);
	}
	
	@Override
	public final void onError(final String s, final int n) {
		// Only codes -3 and -1 keep the text of the failed response; all other errors are ignored.
		if (n == -3 || n == -1) {
			this.this$0.lastBadHtml = s;
		}
	}
}
