/*
 * Hands the loaded stream result for one audio item to the player; on error code -3 or -1, the
 * error text is stored as the player's lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class AudioItemStreamCallback implements ResultListener {
	final Audioplayer_1592590857_c0a6fdac4b player;
	final AudioItem item; 
	
	AudioItemStreamCallback(Audioplayer_1592590857_c0a6fdac4b player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public void onResult(LoadResult url) {
		player.onLoadUrl(item, url);
	}

	@Override
	public void onError(String error, int errorCode) {
		if (errorCode == -3
			|| errorCode == -1) {
			player.lastBadHtml = error;
		}
    }
};
