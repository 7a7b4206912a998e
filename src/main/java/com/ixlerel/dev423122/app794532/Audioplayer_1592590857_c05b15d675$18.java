/*
 * Runnable that shows track info for one AudioItem with no looked-up details: only its title and
 * description are used, and the other fields are blanked.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c05b15d675$18 implements Runnable {
  final Audioplayer_1592590857_c05b15d675 this$0;
  final AudioItem val$item;

  Audioplayer_1592590857_c05b15d675$18(Audioplayer_1592590857_c05b15d675 activity, AudioItem item) {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public void run() {
    this.this$0.removeDialog(3);
    Audioplayer_1592590857_c05b15d675.access$4500(this.this$0);
    // Here access$4700 runs before any field is set and before showingTrackInfo becomes true,
    // unlike the TrackInfo callback.
    Audioplayer_1592590857_c05b15d675.access$4700(this.this$0);
    this.this$0.trackInfoTitle = this.val$item.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    Audioplayer_1592590857_c05b15d675.access$4300(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
