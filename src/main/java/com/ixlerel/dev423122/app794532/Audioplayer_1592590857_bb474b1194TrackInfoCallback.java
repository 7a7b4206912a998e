/*
 * Callback that fills the activity's track fields from the returned TrackInfo, or blanks them,
 * then refreshes the display and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bb474b1194TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1592590857_bb474b1194 outer;
    final AudioItem item;

    Audioplayer_1592590857_bb474b1194TrackInfoCallback(Audioplayer_1592590857_bb474b1194 activity, AudioItem audioItem)
    {
      this.outer = activity;
      this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo  tag)
    {
      this.outer.removeDialog(3);
      outer.resetDialogState();
      outer.trackName = this.item.title;
      // Without a tag, album, artist and genre are set to empty strings so values from an earlier
      // track do not remain.
      if (tag != null)
        {
          outer.albumName = tag.album;
          outer.artistName = tag.artist;
          outer.genre = tag.genre;
        }
      else
        {
          outer.albumName = "";
          outer.artistName = "";
          outer.genre = "";
        }
      // The comment is always cleared, whether or not a tag arrived.
      outer.comment = "";
      outer.fileName = this.item.fileName;
      outer.updateFields();
      outer.infoLoaded = true;
      outer.refreshDisplay();
      outer.showDialog(2);
    }
}
