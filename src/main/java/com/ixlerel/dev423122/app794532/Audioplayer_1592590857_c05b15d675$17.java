/*
 * Callback that fills the activity's track info fields for one AudioItem from a looked-up
 * TrackInfo, then swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c05b15d675$17 implements TrackInfoCallback {
  final Audioplayer_1592590857_c05b15d675 this$0;
  final AudioItem val$item;

  Audioplayer_1592590857_c05b15d675$17(Audioplayer_1592590857_c05b15d675 activity, AudioItem item) {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public void onTrackInfo(TrackInfo trackInfo) {
    this.this$0.removeDialog(3);
    Audioplayer_1592590857_c05b15d675.access$4500(this.this$0);
    this.this$0.trackInfoTitle = this.val$item.title;
    // A null trackInfo blanks artist, album and year to empty strings; the title and description
    // always come from the captured item.
    if (trackInfo != null) {
      this.this$0.trackInfoArtist = trackInfo.artist;
      this.this$0.trackInfoAlbum = trackInfo.album;
      this.this$0.trackInfoYear = trackInfo.year;
    } else {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    Audioplayer_1592590857_c05b15d675.access$4300(this.this$0);
    // showingTrackInfo is set and access$4700 runs only after every field is filled and
    // access$4300 has run, just before showDialog(2).
    this.this$0.showingTrackInfo = true;
    Audioplayer_1592590857_c05b15d675.access$4700(this.this$0);
    this.this$0.showDialog(2);
  }
}
