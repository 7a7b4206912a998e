/*
 * Result listener for a track-info load, bound to one outer screen and one AudioItem; error codes
 * -3 and -1 store the returned html on the screen, and a loaded result is passed on to the static
 * onTrackInfoLoaded.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_3db8a1602c$16
	implements TrackInfoLoader.ResultListener {
	
	Audioplayer_1592590857_3db8a1602c$16(
		Audioplayer_1592590857_3db8a1602c this$0, AudioItem val$item
	) {
		outer = this$0;
		item = val$item;
	}

	@Override
	public final void onError(String html, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			outer.lastBadHtml = html;
		}
	}

	@Override
	public final void onLoaded(LoadResult result) {
		Audioplayer_1592590857_3db8a1602c.onTrackInfoLoaded(outer, item, result);
	}
	
	final AudioItem item;
	final Audioplayer_1592590857_3db8a1602c outer;
}
