/*
 * Handles track info arriving for one item: it removes dialog 3, clears the activity's pending
 * state and fills the activity's info fields from the item and the track info. It then calls
 * updateInfo, sets infoReady, refreshes the track view and shows dialog 2. The extra field is
 * cleared each time.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoAsyncCallback implements TrackInfoCallback {
    final Audioplayer_1592590857_0b40493e16 activity;
    final AudioItem currentItem;

    TrackInfoAsyncCallback(Audioplayer_1592590857_0b40493e16 activity, AudioItem audioitem) {
        this.activity = activity;
        currentItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audioplayer_1592590857_0b40493e16.clearPendingState(activity);
        activity.infoItemTitle = currentItem.title;
        // A null result still shows the dialog, with title, artist and album set to empty strings
        // so values from an earlier item are not left behind.
        if (trackinfo != null) {
            activity.infoTitle = trackinfo.title;
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoExtra = "";
        activity.infoItemDescription = currentItem.description;
        Audioplayer_1592590857_0b40493e16.updateInfo(activity);
        activity.infoReady = true;
        Audioplayer_1592590857_0b40493e16.refreshTrackView(activity);
        activity.showDialog(2);
    }
}
