/*
 * Listener for one AudioItem that forwards a loaded result to the outer object's
 * onTrackInfoReceived. On error, it keeps the message in lastBadHtml only for stationID -3 or -1.
 */
package com.ixlerel.dev423122.app794532;

/**
 * Provides a listener which receives track info data.
 */
final class Audioplayer_1592590857_f9b346be7c$16 implements StreamInfoTask2.ResultListener {
	final Audioplayer_1592590857_f9b346be7c outer;
	final AudioItem item;
	Audioplayer_1592590857_f9b346be7c$16(Audioplayer_1592590857_f9b346be7c outerInstance, AudioItem item) {
		outer = outerInstance;
		this.item = item;
	}
			@Override
			public final void onResult(LoadResult result) {
				outer.onTrackInfoReceived(item, result);
			}

			@Override
			public final void onError(String message, int stationID) {
				// Errors with any other stationID are ignored.
				if (stationID == -3 || stationID == -1) {
					outer.lastBadHtml = message;
				}
			}
}
