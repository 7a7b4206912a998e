/*
 * Listener that passes a track result for its item to the player and keeps a message as the
 * player's status message only when its code is -3 or -1.
 */
package com.ixlerel.dev423122.app794532;

final class TrackResultListener implements Callbacks.ResultListener {
	final Audioplayer_1592590857_1958812cd4 player;
	final AudioItem item;
	
    TrackResultListener(Audioplayer_1592590857_1958812cd4 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        Audioplayer_1592590857_1958812cd4.access$2900(player, item, result);
    }

    @Override
    public final void onMessage(String s, int i) {
        if(i == -3 || i == -1)
            player.statusMessage = s;
    }
}
