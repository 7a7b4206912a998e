/*
 * Track-info callback for one AudioItem. It closes dialog 3, fills the outer player's info fields
 * from the TrackInfo or with blanks, marks the info present, starts playback and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d97f4ddf17$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1592590857_d97f4ddf17 this$0;

    Audioplayer_1592590857_d97f4ddf17$17(final Audioplayer_1592590857_d97f4ddf17 audioplayer_1592590857_d97f4ddf17, final AudioItem paramAudioItem) {
        this.this$0 = audioplayer_1592590857_d97f4ddf17;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        // The fields are cleared, then refilled before updateTrackViews, so the views show only
        // this item's values.
        this.this$0.clearTrackFields();
        this.this$0.infoName = this.item.name;
        // With a null trackInfo, the title, artist and album are blank, but the name and location
        // still come from the item and playback still starts.
        if (trackInfo != null) {
            this.this$0.infoTitle = trackInfo.title;
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
        } else {
            this.this$0.infoTitle = "";
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.item.location;
        this.this$0.updateTrackViews();
        this.this$0.hasTrackInfo = true;
        // Playback starts after the views are updated and hasTrackInfo is set, and before dialog 2
        // is shown.
        this.this$0.startPlayback();
        this.this$0.showDialog(2);
    }
}
