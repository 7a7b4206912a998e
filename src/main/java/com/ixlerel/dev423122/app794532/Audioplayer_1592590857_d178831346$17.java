/*
 * Handles a track-info result for an audio item: removes dialog 3, fills the owner's info fields
 * from the item and the result, sets infoAvailable and then shows dialog 2. A null track info
 * leaves artist, track title and album empty, so the dialog still shows the item's title and
 * location.
 */
package com.ixlerel.dev423122.app794532;

/**
 * Shows the playing info dialog with the received track info.
 */
final class Audioplayer_1592590857_d178831346$17 implements TrackInfoCallback {
  final Audioplayer_1592590857_d178831346 owner;
  final AudioItem item;
  Audioplayer_1592590857_d178831346$17(Audioplayer_1592590857_d178831346 this$0, AudioItem item) {
    owner = this$0;
    this.item = item;
  }

  @Override
  public void onTrackInfo(TrackInfo trackInfo) {
    owner.removeDialog(3);
    Audioplayer_1592590857_d178831346.access$4500(owner);
    owner.infoItemTitle = item.title;
    // Only a non-null result supplies artist, title and album.
    if (trackInfo != null) {
      owner.infoArtist = trackInfo.artist;
      owner.infoTrackTitle = trackInfo.title;
      owner.infoAlbum = trackInfo.album;
    }
    else {
      owner.infoArtist = "";
      owner.infoTrackTitle = "";
      owner.infoAlbum = "";
    }
    owner.infoExtra = "";
    owner.infoLocation = item.location;
    Audioplayer_1592590857_d178831346.access$4300(owner);
    owner.infoAvailable = true;
    Audioplayer_1592590857_d178831346.access$4700(owner);
    owner.showDialog(2);
  }
}
