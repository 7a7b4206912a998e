/*
 * Runnable that prepares the same download state as the track-info callback but with empty artist,
 * album, year and comment, taking only the captured item's URL and title. It updates the buttons
 * before filling the fields, then pauses the player, marks the info ready and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_1d67004cc3$18
    implements
    Runnable {

    final Audioplayer_1592590857_1d67004cc3 outer;
    final AudioItem item;
    
    Audioplayer_1592590857_1d67004cc3$18(Audioplayer_1592590857_1d67004cc3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);        
        outer.destroyDownloadFileTask();
        outer.setButtonsDownloadSave();
        outer.downloadUrl = item.url;                     
        outer.downloadArtist = "";
        outer.downloadAlbum = "";
        outer.downloadYear = "";
        outer.downloadComment = "";
        outer.downloadTitle = item.title;              
        outer.pauseMusicPlayer();
        outer.trackInfoReady = true;
        outer.showDialog(2);                    
    }

}
