/*
 * Callback that takes track info fetched for one audio item, copies it into the player's info
 * fields, marks the info ready and replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
	final Audioplayer_1592590857_1958812cd4 player;
	final AudioItem item;
	
    TrackInfoLoadedCallback(Audioplayer_1592590857_1958812cd4 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1592590857_1958812cd4.access$4500(player);
		player.infoSource = item.source;
		// With null info the dialog still opens, with empty title, artist and album; source and
		// description always come from the item.
		if (trackInfo != null) {
		    player.infoTitle = trackInfo.title;
		    player.infoArtist = trackInfo.artist;
		    player.infoAlbum = trackInfo.album;
		} else {
		    player.infoTitle = "";
            player.infoArtist = "";
            player.infoAlbum = "";
		}
		player.infoComment = "";
		player.infoDescription = item.description;
		Audioplayer_1592590857_1958812cd4.access$4300(player);		
		player.trackInfoReady = true;
		Audioplayer_1592590857_1958812cd4.access$4700(player);
		player.showDialog(2);
	}
}
