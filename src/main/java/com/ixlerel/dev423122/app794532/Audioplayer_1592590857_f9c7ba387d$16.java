/*
 * Receives the stream-info result for one AudioItem and forwards it to the player's
 * fetchTrackInfo. On error types -1 or -3 it stores the returned HTML in player.lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f9c7ba387d$16 implements StreamInfoTask2.ResultListener {

	Audioplayer_1592590857_f9c7ba387d$16(Audioplayer_1592590857_f9c7ba387d player, AudioItem audioItem) {
		this.player = player;
		this.audioItem = audioItem;
	}

	@Override
	public final void onError(String html, int errorType) {
		// Any other error type is dropped without changing the player.
		if (errorType == -1 || errorType == -3) {
			player.lastBadHtml = html;
		}
	}

	@Override
	public final void onResult(LoadResult result) {
		player.fetchTrackInfo(audioItem,result);
	}

	final Audioplayer_1592590857_f9c7ba387d player;
	final AudioItem audioItem;
}
