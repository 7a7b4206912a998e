/*
 * Receives the outcome of a track lookup for one audio item on behalf of the owning activity.
 * Results go with that item to onTrackResult, and errors only record their text.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0af532620c$16 implements TrackLookup.ResultListener {

	final Audioplayer_1592590857_0af532620c owner;
	final AudioItem item;

	Audioplayer_1592590857_0af532620c$16(
		Audioplayer_1592590857_0af532620c activity, AudioItem audioItem) {
		super();
		this.owner = activity;
		this.item = audioItem;

	}

	@Override
	public final void onResult(final TrackResult result) {
		owner.onTrackResult(item, result);
	}

	@Override
	public final void onError(final String text, final int errorCode) {
		// Only these error codes keep their message.
		if (errorCode == -3 || errorCode == -1) {
			owner.lookupErrorMessage = text;
		}
	}
}
