/*
 * Passes a track loader's result for one item to the player's static handleLoadResult, and keeps
 * status messages with code -3 or -1 as the player's error message.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_fb85a75b05$16 implements TrackLoader.ResultListener
{
	final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05 player;
    final AudioItem item;
    
    Audioplayer_1592590857_fb85a75b05$16(final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
    	com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05.handleLoadResult(this.player, item, loadResult);
    }
    
    @Override
    public final void onStatus(final String message, final int code) {
        // Any other code leaves the stored error message unchanged.
        if (code == -3 || code == -1) {
        	player.errorMessage = message;
        }
    }
}
