/*
 * Fills outer's track info fields for its item from a TrackInfo result. It removes dialog 3, then
 * calls access$4500, access$4300 and access$4700 on outer in that order, marks track info as shown
 * and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_59afc4def0_TrackInfoCallback implements TrackInfoCallback {
  final Audioplayer_1592590857_59afc4def0 outer;
  final AudioItem item;

  Audioplayer_1592590857_59afc4def0_TrackInfoCallback(Audioplayer_1592590857_59afc4def0 audioplayer, AudioItem item) {
  this.outer= audioplayer;
  this.item=item;
}

  @Override
  public void onTrackInfo(TrackInfo trackInfo) {
    outer.removeDialog(3);
    Audioplayer_1592590857_59afc4def0.access$4500(outer);
    outer.infoTitle = item.title;
    // A null result still opens the dialog, showing the item's title and URL with an empty artist,
    // album and comment.
    if (trackInfo != null) {
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
      outer.infoComment = trackInfo.comment;
    }
    else {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoComment = "";
    }
    outer.infoDetails = "";
    outer.infoUrl = item.url;
    Audioplayer_1592590857_59afc4def0.access$4300(outer);
    outer.trackInfoShown = true;
    Audioplayer_1592590857_59afc4def0.access$4700(outer);
    outer.showDialog(2);
  }
}
