/*
 * Fills the player screen's track info fields once track info for one item arrives, then shows
 * dialog 2 in place of dialog 3.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_93ea0ce04d$17 implements TrackInfoCallback {
  final Audioplayer_1592590857_93ea0ce04d this$0;
  
  final AudioItem val$item;
  
  Audioplayer_1592590857_93ea0ce04d$17(Audioplayer_1592590857_93ea0ce04d paramAudioplayer_1592590857_93ea0ce04d, AudioItem paramAudioItem) {
    this$0 = paramAudioplayer_1592590857_93ea0ce04d;
    val$item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo) {
    this$0.removeDialog(3);
    Audioplayer_1592590857_93ea0ce04d.resetTrackInfoLoading(this$0);
    this$0.infoTitle = val$item.title;
    // Artist, album and year come from the track info, or are blanked when none arrived; title and
    // description always come from the item, and the comment is always cleared.
    if (paramTrackInfo != null) {
      this$0.infoArtist = paramTrackInfo.artist;
      this$0.infoAlbum = paramTrackInfo.album;
      this$0.infoYear = paramTrackInfo.year;
    } else {
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoYear = "";
    } 
    this$0.infoComment = "";
    this$0.infoDescription = val$item.description;
    // Old view contents are cleared before the new state is shown.
    Audioplayer_1592590857_93ea0ce04d.clearTrackInfoViews(this$0);
    this$0.hasTrackInfo = true;
    // State is shown after hasTrackInfo is set.
    Audioplayer_1592590857_93ea0ce04d.showTrackInfoState(this$0);
    this$0.showDialog(2);
  }
}
