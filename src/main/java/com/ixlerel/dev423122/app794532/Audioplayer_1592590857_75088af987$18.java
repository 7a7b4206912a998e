/*
 * Shows dialog 2 for an item using only its title and link, with artist, album, genre and comment
 * left blank. Unlike the TrackInfo callback, it calls access$4700 before filling the fields rather
 * than after access$4300.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_75088af987$18 implements Runnable {
    final Audioplayer_1592590857_75088af987 activity;
    final AudioItem item;

    Audioplayer_1592590857_75088af987$18(Audioplayer_1592590857_75088af987 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
      activity.removeDialog(3);
      Audioplayer_1592590857_75088af987.access$4500(activity);
      Audioplayer_1592590857_75088af987.access$4700(activity);
      activity.infoTitle = item.title;
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoGenre = "";
      activity.infoComment = "";
      activity.infoLink = item.link;
      Audioplayer_1592590857_75088af987.access$4300(activity);
      activity.infoDialogRequested = true;
      activity.showDialog(2);
    }
}
