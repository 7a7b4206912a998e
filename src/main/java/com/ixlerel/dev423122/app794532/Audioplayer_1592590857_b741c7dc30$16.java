/*
 * Receives the stream-info result for one audio item and passes it, with that item, to the
 * activity's static onTrackResult; the message callback may store error text on the activity.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_b741c7dc30$16 implements StreamInfoTask.ResultListener {

	final Audioplayer_1592590857_b741c7dc30 activity;
	final AudioItem item;

	@Override
	public final void onResult(LoadResult loadresult) {
		Audioplayer_1592590857_b741c7dc30.onTrackResult(activity, item, loadresult);
	}

	@Override
	public final void onMessage(String message, int code) {
		// Only the messages of these two codes are kept.
		if (code == -3 || code == -1)
			activity.streamError = message;
	}

	Audioplayer_1592590857_b741c7dc30$16(Audioplayer_1592590857_b741c7dc30 audioplayer, AudioItem audioitem) {
		activity = audioplayer;
		item = audioitem;
	}
}
