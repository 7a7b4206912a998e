/*
 * Result listener bound to one AudioItem: onResult passes the owner, the item and the TrackResult
 * to access$2900, and onError stores the message in the owner's errorMessage only for codes -3 and
 * -1, ignoring every other code.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_5b7251c6f2$16 implements Callbacks.ResultListener {
	final AudioItem val$item;
	final Audioplayer_1592590857_5b7251c6f2 this$0;

	Audioplayer_1592590857_5b7251c6f2$16(final Audioplayer_1592590857_5b7251c6f2 this$0, final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onResult(final TrackResult trackResult) {
		Audioplayer_1592590857_5b7251c6f2.access$2900(this.this$0, this.val$item, trackResult);
	}

	@Override
	public final void onError(final String s, final int n) {
		if (n == -3 || n == -1) {
			this.this$0.errorMessage = s;
		}
	}
}
