/*
 * Runnable that fills the outer player's info fields from the captured AudioItem's name and
 * description only. It clears artist, title, album and comment, removes dialog 3 and shows dialog
 * 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d464f89e49$18 implements Runnable
{
    final Audioplayer_1592590857_d464f89e49 audioplayer;
    final AudioItem val$item;
    
    Audioplayer_1592590857_d464f89e49$18(final Audioplayer_1592590857_d464f89e49 audioplayer, final AudioItem val$item) {
        this.audioplayer = audioplayer;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Audioplayer_1592590857_d464f89e49.access$4500(this.audioplayer);
        // Unlike the TrackInfoCallback in $17, this calls access$4700 before the fields are set
        // and before showTrackInfo becomes true.
        Audioplayer_1592590857_d464f89e49.access$4700(this.audioplayer);
        this.audioplayer.infoName = this.val$item.name;
        this.audioplayer.infoArtist = "";
        this.audioplayer.infoTitle = "";
        this.audioplayer.infoAlbum = "";
        this.audioplayer.infoComment = "";
        this.audioplayer.infoDescription = this.val$item.description;
        Audioplayer_1592590857_d464f89e49.access$4300(this.audioplayer);
        this.audioplayer.showTrackInfo = true;
        this.audioplayer.showDialog(2);
    }
}
