/*
 * Runnable that shows dialog 2 for an item without fetched track data: only source and description
 * come from the item, and every other info field is set to empty before trackInfoReady is set.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoReadyRunnable implements Runnable {
	final Audioplayer_1592590857_1958812cd4 player;
	final AudioItem item;
	
    TrackInfoReadyRunnable(Audioplayer_1592590857_1958812cd4 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

	@Override
	public final void run() {
        player.removeDialog(3);
        Audioplayer_1592590857_1958812cd4.access$4500(player);
        Audioplayer_1592590857_1958812cd4.access$4700(player);
		player.infoSource = item.source;
		player.infoTitle = "";
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoComment = "";
		player.infoDescription = item.description;
		Audioplayer_1592590857_1958812cd4.access$4300(player);		
		player.trackInfoReady = true;		
		player.showDialog(2);
	}
}
