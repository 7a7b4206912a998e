/*
 * Shows the info dialog for an item with only its title and URL, blanking the other fields, after
 * removing dialog 3 and stopping the lookup.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_fb85a75b05$18 implements Runnable
{
	final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05 player;
    final AudioItem item;
    
    Audioplayer_1592590857_fb85a75b05$18(final com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void run() {
        player.removeDialog(3);
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05.stopTrackInfoLookup(this.player);
        // Unlike the lookup callback, controls are refreshed here before trackInfoVisible is set
        // to true.
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05.refreshControls(this.player);
        player.infoTitle = this.item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoUrl = this.item.url;
        com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fb85a75b05.updateTrackInfoViews(this.player);
        player.trackInfoVisible = true;
        player.showDialog(2);
    }
}
