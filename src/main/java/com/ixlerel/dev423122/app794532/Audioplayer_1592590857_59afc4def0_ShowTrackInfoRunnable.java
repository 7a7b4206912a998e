/*
 * Runnable that clears dialog 3 and calls access$4500 and access$4700 on outer. It then sets
 * outer's info fields to the item's title and URL, with empty artist, album, comment and details.
 * Finally it calls access$4300, marks track info as shown and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_59afc4def0_ShowTrackInfoRunnable implements Runnable {
  final Audioplayer_1592590857_59afc4def0 outer;
  final AudioItem item;

  Audioplayer_1592590857_59afc4def0_ShowTrackInfoRunnable(Audioplayer_1592590857_59afc4def0 audioplayer, AudioItem item) {
  this.outer= audioplayer;
  this.item=item;
}

  @Override
  public void run() {
    outer.removeDialog(3);
    Audioplayer_1592590857_59afc4def0.access$4500(outer);
    Audioplayer_1592590857_59afc4def0.access$4700(outer);
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoComment = "";
    outer.infoDetails = "";
    outer.infoUrl = item.url;
    Audioplayer_1592590857_59afc4def0.access$4300(outer);
    outer.trackInfoShown = true;
    outer.showDialog(2);
  }
}
