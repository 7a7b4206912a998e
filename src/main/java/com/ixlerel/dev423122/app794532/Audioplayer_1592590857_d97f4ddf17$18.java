/*
 * Runnable that sets up an AudioItem with no track details. It closes dialog 3, blanks the info
 * fields except name and location, starts playback and shows dialog 2. Unlike the callback in $17,
 * it starts playback before filling the fields.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d97f4ddf17$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1592590857_d97f4ddf17 this$0;

    Audioplayer_1592590857_d97f4ddf17$18(final Audioplayer_1592590857_d97f4ddf17 audioplayer_1592590857_d97f4ddf17, final AudioItem paramAudioItem) {
        this.this$0 = audioplayer_1592590857_d97f4ddf17;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackFields();
        // Here playback begins before the info fields are filled and the views updated.
        this.this$0.startPlayback();
        this.this$0.infoName = this.item.name;
        this.this$0.infoTitle = "";
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.item.location;
        this.this$0.updateTrackViews();
        this.this$0.hasTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
