/*
 * Runnable that does what the track-info callback does when no info exists: it shows the item's
 * title and description, blanks the other fields, and replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_81bb2b6f5e$18 implements Runnable {
    
    final Audioplayer_1592590857_81bb2b6f5e outer;
    
    final AudioItem item;
    
    Audioplayer_1592590857_81bb2b6f5e$18(final Audioplayer_1592590857_81bb2b6f5e outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    public void run() {
        outer.removeDialog(3);
        outer.resetTrackState();
        
        outer.detailTitle = item.title;
        outer.detailArtist = "";
        outer.detailAlbum = "";
        outer.detailGenre = "";
        outer.detailComment = "";
        outer.detailDescription = item.description;
        
        outer.updateViews();
        outer.detailsAvailable = true;
        outer.refreshMetadata();
        outer.showDialog(2);
    }

}
