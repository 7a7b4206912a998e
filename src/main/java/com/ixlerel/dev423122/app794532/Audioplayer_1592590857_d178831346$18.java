/*
 * Shows the info dialog with only the audio item's title and location: removes dialog 3, clears
 * artist, track title, album and extra to empty strings, sets infoAvailable and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

/**
 * Shows the playing info dialog without track details.
 */
final class Audioplayer_1592590857_d178831346$18 implements Runnable {
  final Audioplayer_1592590857_d178831346 owner;
  final AudioItem item;
  Audioplayer_1592590857_d178831346$18(Audioplayer_1592590857_d178831346 this$0, AudioItem item) {
    owner = this$0;
    this.item = item;
  }
  @Override
  public void run() {
    owner.removeDialog(3);
    Audioplayer_1592590857_d178831346.access$4500(owner);
    Audioplayer_1592590857_d178831346.access$4700(owner);
    owner.infoItemTitle = item.title;
    owner.infoArtist = "";
    owner.infoTrackTitle = "";
    owner.infoAlbum = "";
    owner.infoExtra = "";
    owner.infoLocation = item.location;
    Audioplayer_1592590857_d178831346.access$4300(owner);
    owner.infoAvailable = true;
    owner.showDialog(2);
  }
}
