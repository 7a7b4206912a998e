/*
 * Fills the owning activity's track-info fields for one AudioItem and replaces dialog 3 with
 * dialog 2. Title and description always come from the item. Artist, album and year come from the
 * TrackInfo, or are blank when it is null, and the shoutcast field is always cleared.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_79fee49e2f$17 implements TrackInfoCallback {
  Audioplayer_1592590857_79fee49e2f$17(Audioplayer_1592590857_79fee49e2f activity, AudioItem item) {
    this.owner = activity;
    this.audioItem = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    owner.removeDialog(3);
    owner.resetTrackInfo();
    this.owner.trackInfoTitle = audioItem.title;
    
    if (trackInfo == null) {
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
    } else {
      this.owner.trackInfoArtist = trackInfo.artist;
      this.owner.trackInfoAlbum = trackInfo.album;
      this.owner.trackInfoYear = trackInfo.year;
    }

    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = audioItem.description;
    // All fields are assigned before the views are updated and the panel is refreshed, so both
    // show the new values.
    this.owner.updateTrackInfoViews();
    this.owner.showingTrackInfo = true;
    this.owner.refreshTrackInfoPanel();
    owner.showDialog(2);
  }
  
  final Audioplayer_1592590857_79fee49e2f owner;
  final AudioItem audioItem;
  
  
}
