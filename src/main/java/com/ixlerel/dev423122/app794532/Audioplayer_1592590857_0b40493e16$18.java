/*
 * Shows the info dialog for one item without fetching track info: it runs the same steps as the
 * track-info callback given a null result. Title, artist, album and extra are set to empty
 * strings, and only the item's own title and description are filled in before dialog 2 is shown.
 */
package com.ixlerel.dev423122.app794532;

final class ShowTrackInfoTask implements Runnable {
    final Audioplayer_1592590857_0b40493e16 activity;
    final AudioItem currentItem;

    ShowTrackInfoTask(Audioplayer_1592590857_0b40493e16 activity, AudioItem audioitem) {
        this.activity = activity;
        currentItem = audioitem;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Audioplayer_1592590857_0b40493e16.clearPendingState(activity);
        activity.infoItemTitle = currentItem.title;
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoExtra = "";
        activity.infoItemDescription = currentItem.description;
        Audioplayer_1592590857_0b40493e16.updateInfo(activity);
        activity.infoReady = true;
        Audioplayer_1592590857_0b40493e16.refreshTrackView(activity);
        activity.showDialog(2);
    }
}
