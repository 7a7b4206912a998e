/*
 * Handles a finished track info lookup for one item: removes dialog 3, stops the lookup, fills the
 * player's info fields from the item and the result, updates views and controls, then shows dialog
 * 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_fb85a75b05$17 implements TrackInfoCallback
{
	final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05 player;
    final AudioItem item;
    
    Audioplayer_1592590857_fb85a75b05$17(final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
    	player.removeDialog(3);
    	com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05.stopTrackInfoLookup(this.player);
        this.player.infoTitle = this.item.title;
        // A null result still opens the info dialog, with artist, album and genre blank.
        if (trackInfo != null) {
        	player.infoArtist = trackInfo.artist;
        	player.infoAlbum = trackInfo.album;
        	player.infoGenre = trackInfo.genre;
        }
        else {
        	player.infoArtist = "";
        	player.infoAlbum = "";
        	player.infoGenre = "";
        }
        player.infoComment = "";
        player.infoUrl = this.item.url;
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05.updateTrackInfoViews(this.player);
        // Set after the views are updated and before refreshControls runs.
        player.trackInfoVisible = true;
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05.refreshControls(this.player);
        player.showDialog(2);
    }
}
