/*
 * Runnable that fills the owner's track-info fields from the audio item alone, clears artist,
 * album, genre and details, then applies the fields and shows dialog 2 after closing dialog 3.
 */
package com.ixlerel.dev423122.app794532;

final class ResetTrackInfoTask implements Runnable {
  private final Audioplayer_1592590857_58ec7ba6f0 owner;
  private final AudioItem audioItem;

  ResetTrackInfoTask(Audioplayer_1592590857_58ec7ba6f0 owner, AudioItem audioItem) {
    this.owner = owner;
    this.audioItem = audioItem;
  }

  @Override
  public final void run() {
    owner.removeDialog(3);
    owner.cancelTrackInfoRequest();
    owner.infoTitle = audioItem.title;
    // Empty strings, not null, are written to these four fields.
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoGenre = "";
    owner.infoDetails = "";
    owner.infoDescription = audioItem.description;
    owner.applyTrackInfo();
    owner.showingTrackInfo = true;
    owner.prepareInfoDialog();
    owner.showDialog(2);
  }
}
