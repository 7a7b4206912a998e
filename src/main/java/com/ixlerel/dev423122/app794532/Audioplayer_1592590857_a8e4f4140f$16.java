/*
 * Forwards the outcome of a resource load for one audioItem to the activity this$0, and keeps the
 * URL of a failed request in this$0.failedUrl.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_a8e4f4140f$16 implements ResourceLoader.ResultListener {
	final Audioplayer_1592590857_a8e4f4140f this$0;
	final AudioItem audioItem;

	Audioplayer_1592590857_a8e4f4140f$16(Audioplayer_1592590857_a8e4f4140f this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1592590857_a8e4f4140f.access$2900(this$0, audioItem, result);
	}

	@Override
	public final void onStatus(String url, int result_code) {
		// Codes -3 and -1 both store the url; any other code leaves failedUrl unchanged.
		switch(result_code) {
		case -3: // fall through to -1
		case -1:
			this$0.failedUrl = url;
			break;
		default:
			break;
		}
	}
}
