/*
 * Handles an item with no track info: after removing dialog 3 it takes title and URL from the
 * item, clears the other info fields and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_74456415ad$18 implements Runnable {
    final Audioplayer_1592590857_74456415ad parent;
    final AudioItem item;
    Audioplayer_1592590857_74456415ad$18(Audioplayer_1592590857_74456415ad parent_, AudioItem item_) {
        parent=parent_;
        item=item_; 
    }
    @Override
    public final void run() {
        parent.removeDialog(3);
        Audioplayer_1592590857_74456415ad.access$4500(parent);
        // Here access$4700 runs before the fields are filled, whereas the track-info callback
        // calls it after setting infoDialogShown.
        Audioplayer_1592590857_74456415ad.access$4700(parent);
        parent.infoTitle = item.title;
        parent.infoArtist = "";
        parent.infoAlbum = "";
        parent.infoGenre = "";
        parent.infoComment = "";
        parent.infoUrl = item.url;
        Audioplayer_1592590857_74456415ad.access$4300(parent);
        parent.infoDialogShown=true;
        parent.showDialog(2);
        return;
    }

}
