/*
 * Bridges a result loader to the player for one captured item: results go to onLoadResult with
 * that item, and errors only update the player's stored message.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ac6ab9b723$16 implements ResultLoader.ResultListener {
	final Audioplayer_1592590857_ac6ab9b723 player;
	final AudioItem item;
	
	Audioplayer_1592590857_ac6ab9b723$16(Audioplayer_1592590857_ac6ab9b723 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
    final public void onResult(LoadResult result) {
		player.onLoadResult(item, result);
	}

	@Override
	public final void onError(String e, int errorCode) {
		// only error codes -3 and -1 keep the message
		if(errorCode == -3 || errorCode == -1) {
			player.errorMessage = e;
		}
	}
}
