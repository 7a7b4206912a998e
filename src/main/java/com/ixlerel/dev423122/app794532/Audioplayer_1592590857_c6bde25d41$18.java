/*
 * Opens the track information dialog for one item when there is no track info: artist, album, year
 * and Shoutcast are emptied, title and description come from the item, and dialog 2 is shown.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c6bde25d41$18 implements Runnable {
  final Audioplayer_1592590857_c6bde25d41 owner;
  final AudioItem item;
  
  Audioplayer_1592590857_c6bde25d41$18(Audioplayer_1592590857_c6bde25d41 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void run() {
    this.owner.removeDialog(3);
    Audioplayer_1592590857_c6bde25d41.access$4500(owner);
    // Unlike the TrackInfoCallback path, access$4700 runs here before the fields are filled and
    // before showingTrackInfo is set.
    Audioplayer_1592590857_c6bde25d41.access$4700(owner);
    owner.trackInfoTitle = this.item.title;
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = this.item.description;
    Audioplayer_1592590857_c6bde25d41.access$4300(owner);
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
