/*
 * Forwards a stream-info result for the captured audio item to the owner's onFinishTrackInfo. For
 * error codes -3 and -1 it records the failing URL in streamErrorUrl.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_648746ae0d$16 implements StreamInfoTask2.ResultListener {
	
	final Audioplayer_1592590857_648746ae0d this$0;
	final AudioItem var$item;
	
	Audioplayer_1592590857_648746ae0d$16(Audioplayer_1592590857_648746ae0d this$0, AudioItem var$item) {
		this.this$0 = this$0;
		this.var$item = var$item;
	}

	@Override
	public final void onResult(LoadResult result) {
		this$0.onFinishTrackInfo(var$item, result);
	}
	
	@Override
	public final void onError(String url, int errorCode) {
		// Both cases share one body, and any other error code is ignored.
		switch (errorCode) {
		case -3:
		case -1:
			this$0.streamErrorUrl = url;
		}
	}
}
