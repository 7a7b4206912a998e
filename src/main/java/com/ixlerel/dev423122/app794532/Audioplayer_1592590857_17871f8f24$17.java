/*
 * Callback for track details of one item: it removes dialog 3, fills the activity's info fields
 * from the item and the TrackInfo, sets showTrackInfo, then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_17871f8f24$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_17871f8f24 activity;
    final AudioItem audioItem;

    Audioplayer_1592590857_17871f8f24$17(Audioplayer_1592590857_17871f8f24 activity, AudioItem audioItem) {
        super();
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audioplayer_1592590857_17871f8f24.access$4500(activity);
        activity.infoTitle = audioItem.title;
        // A null TrackInfo still shows the dialog, with artist, album and genre set to empty
        // strings.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // The comment is always cleared and the path always comes from the item, whatever
        // TrackInfo holds.
        activity.infoComment = "";
        activity.infoPath = audioItem.path;
        Audioplayer_1592590857_17871f8f24.access$4300(activity);
        activity.showTrackInfo = true;
        Audioplayer_1592590857_17871f8f24.access$4700(activity);
        activity.showDialog(2);
    }
}
