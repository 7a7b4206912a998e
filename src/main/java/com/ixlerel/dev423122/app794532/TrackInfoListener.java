/*
 * Callback that copies a track-info result into the owner's fields and then shows dialog 2; title
 * and description always come from the audio item, artist, album and genre from the result.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoListener implements TrackInfoCallback {
  private final Audioplayer_1592590857_58ec7ba6f0 owner;
  private final AudioItem audioItem;

  TrackInfoListener(Audioplayer_1592590857_58ec7ba6f0 owner, AudioItem audioItem) {
    this.owner = owner;
    this.audioItem = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    owner.removeDialog(3);
    owner.cancelTrackInfoRequest();
    owner.infoTitle = audioItem.title;
    if (info != null) {
      owner.infoArtist = info.artist;
      owner.infoAlbum = info.album;
      owner.infoGenre = info.genre;
    } else {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoGenre = "";
    }
    owner.infoDetails = "";
    owner.infoDescription = audioItem.description;
    owner.applyTrackInfo();
    owner.showingTrackInfo = true;
    owner.prepareInfoDialog();
    owner.showDialog(2);
  }
}
