/*
 * Forwards a loader's result for one AudioItem back to the activity. On error it keeps the message
 * in activity.lastError only when the code is -3 or -1, and drops other codes.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_80707d44c1$16 implements ResultLoader.ResultListener {
	final Audioplayer_1592590857_80707d44c1 activity;
	final AudioItem item;
	Audioplayer_1592590857_80707d44c1$16(Audioplayer_1592590857_80707d44c1 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1592590857_80707d44c1.access$2900(activity, item, result);
	}

	@Override
	public final void onError(String error, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			activity.lastError = error;
		}
	}
}
