/*
 * Fills the activity's track-info fields for one item when track info arrives, then shows dialog
 * 2. It removes dialog 3 and takes the title and link from the item. Artist, album and genre come
 * from the TrackInfo, or are blanked when it is null.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_75088af987$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_75088af987 activity;
    final AudioItem item;

    Audioplayer_1592590857_75088af987$17(Audioplayer_1592590857_75088af987 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramAnonymousTrackInfo) {
      activity.removeDialog(3);
      Audioplayer_1592590857_75088af987.access$4500(activity);
      activity.infoTitle = item.title;

      // infoComment is cleared in both branches, so no text from an earlier item carries over.
      if (paramAnonymousTrackInfo != null) {
        activity.infoArtist = paramAnonymousTrackInfo.artist;
        activity.infoAlbum = paramAnonymousTrackInfo.album;
        activity.infoGenre = paramAnonymousTrackInfo.genre;
        activity.infoComment = "";
        activity.infoLink = item.link;
      }
      else
      {
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoLink = item.link;
      }
      // access$4300 runs only after every info field is set, and infoDialogRequested is set before
      // dialog 2 is shown.
      Audioplayer_1592590857_75088af987.access$4300(activity);
      activity.infoDialogRequested = true;
      Audioplayer_1592590857_75088af987.access$4700(activity);
      activity.showDialog(2);
    }
}
