/*
 * Callback that, once track info arrives for the captured AudioItem, removes dialog 3, tears down
 * the download task and fills the outer object's download fields with the item's URL and title.
 * Artist, album and year come from the track info, or are empty strings when it is null, and the
 * comment is always empty. It then pauses the player, marks the info ready, updates the buttons
 * and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_1d67004cc3$17
    implements
    TrackInfoCallback {

    final Audioplayer_1592590857_1d67004cc3 outer;
    final AudioItem item;
    
    Audioplayer_1592590857_1d67004cc3$17(Audioplayer_1592590857_1d67004cc3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);        
        outer.destroyDownloadFileTask();

        outer.downloadUrl = item.url;    
        if (trackInfo != null) {
            outer.downloadArtist = trackInfo.artist;
            outer.downloadAlbum = trackInfo.album;
            outer.downloadYear = trackInfo.year;
        } else {
            outer.downloadArtist = "";
            outer.downloadAlbum = "";
            outer.downloadYear = "";
        }
        outer.downloadComment = "";
        outer.downloadTitle = item.title;
        
        outer.pauseMusicPlayer();

        outer.trackInfoReady = true;
        
        outer.setButtonsDownloadSave();

        outer.showDialog(2);     

    }

}
