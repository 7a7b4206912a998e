/*
 * Callback that replaces dialog 3 with dialog 2 once track info arrives, filling the outer
 * object's detail fields from the item and from trackInfo.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_81bb2b6f5e$17 implements TrackInfoCallback {
    
    final Audioplayer_1592590857_81bb2b6f5e outer;
    
    final AudioItem item;
    
    Audioplayer_1592590857_81bb2b6f5e$17(final Audioplayer_1592590857_81bb2b6f5e outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.resetTrackState();
        
        outer.detailTitle = item.title;
        
        // A null trackInfo still shows the details, with artist, album and genre left blank.
        if (trackInfo != null) {
            outer.detailArtist = trackInfo.artist;
            outer.detailAlbum = trackInfo.album;
            outer.detailGenre = trackInfo.genre;
        } else {
            outer.detailArtist = "";
            outer.detailAlbum = "";
            outer.detailGenre = "";
        }
        
        outer.detailComment = "";
        outer.detailDescription = item.description;
        
        outer.updateViews();
        // The flag is set only after updateViews, just before the metadata refresh and dialog 2.
        outer.detailsAvailable = true;
        
        outer.refreshMetadata();
        outer.showDialog(2);
    }

}
