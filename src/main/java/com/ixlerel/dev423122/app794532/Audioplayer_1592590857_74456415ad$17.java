/*
 * Fills the parent's info fields for one audio item when track info arrives, then removes dialog 3
 * and shows dialog 2. Title and URL come from the item; artist, album and genre come from the
 * info, or are empty when it is null; the comment is always cleared.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_74456415ad$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_74456415ad parent;
    final AudioItem item;
    Audioplayer_1592590857_74456415ad$17(Audioplayer_1592590857_74456415ad parent_, AudioItem item_) {
        parent=parent_;
        item=item_; 
    }
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        parent.removeDialog(3);
        Audioplayer_1592590857_74456415ad.access$4500(parent);
        parent.infoTitle = item.title;
        if (trackInfo != null) {
            parent.infoArtist = trackInfo.artist;
            parent.infoAlbum = trackInfo.album;
            parent.infoGenre = trackInfo.genre;
        } else {
            parent.infoArtist = "";
            parent.infoAlbum = "";
            parent.infoGenre = "";
        }
        parent.infoComment = "";
        parent.infoUrl = item.url;
        // Every info field is set before this helper and showDialog(2) are called.
        Audioplayer_1592590857_74456415ad.access$4300(parent);
        parent.infoDialogShown=true;
        Audioplayer_1592590857_74456415ad.access$4700(parent);
        parent.showDialog(2);
        return;    
    }
}
