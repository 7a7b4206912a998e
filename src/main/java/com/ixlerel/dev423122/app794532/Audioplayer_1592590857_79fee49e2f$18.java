/*
 * Does the same dialog swap and track-info fill as the TrackInfo callback but with no lookup
 * result. Title and description come from the AudioItem, and artist, album, year and shoutcast are
 * set blank.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_79fee49e2f$18 implements Runnable {
  Audioplayer_1592590857_79fee49e2f$18(Audioplayer_1592590857_79fee49e2f activity, AudioItem item) {
    this.owner = activity;
    this.audioItem = item;
  }
  
  @Override
  public final void run() {
    owner.removeDialog(3);
    this.owner.resetTrackInfo();
    this.owner.trackInfoTitle = audioItem.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoYear = "";
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = audioItem.description;
    // The views are updated only after every field is set, then showingTrackInfo is set before the
    // panel refresh.
    this.owner.updateTrackInfoViews();
    this.owner.showingTrackInfo = true;
    this.owner.refreshTrackInfoPanel();
    owner.showDialog(2);
  }
  
  final Audioplayer_1592590857_79fee49e2f owner;
  final AudioItem audioItem;
  
  
}
