/*
 * Runnable that fills the activity's fields with only the item's title and file name, leaving
 * album, artist, genre and comment empty, then refreshes the display and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bb474b1194TrackInfoRunnable implements Runnable {
    final Audioplayer_1592590857_bb474b1194 outer;
    final AudioItem item;

    Audioplayer_1592590857_bb474b1194TrackInfoRunnable(Audioplayer_1592590857_bb474b1194 activity, AudioItem audioItem)
    {
      this.outer = activity;
      this.item = audioItem;
    }

    @Override
    public final void run()
    {
      outer.removeDialog(3);
      outer.resetDialogState();
      outer.trackName = this.item.title;
      outer.albumName = "";
      outer.artistName = "";
      outer.genre = "";
      outer.comment = "";
      outer.fileName = this.item.fileName;
      // The fields are updated before infoLoaded is set and the display refreshed.
      outer.updateFields();
      outer.infoLoaded = true;
      outer.refreshDisplay();
      outer.showDialog(2);
    }
}
