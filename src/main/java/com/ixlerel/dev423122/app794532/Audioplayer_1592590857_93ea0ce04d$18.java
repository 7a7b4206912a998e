/*
 * Shows the track info dialog for one item without any looked-up data. Dialog 3 is removed, title
 * and description come from the item and every other field is blanked, the same steps the track
 * info callback takes when it gets null.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_93ea0ce04d$18 implements Runnable {
  final Audioplayer_1592590857_93ea0ce04d this$0;
  
  final AudioItem val$item;
  
  Audioplayer_1592590857_93ea0ce04d$18(Audioplayer_1592590857_93ea0ce04d paramAudioplayer_1592590857_93ea0ce04d, AudioItem paramAudioItem) {
    this$0 = paramAudioplayer_1592590857_93ea0ce04d;
    val$item = paramAudioItem;
  }
  
  @Override
  public final void run() {
    this$0.removeDialog(3);
    Audioplayer_1592590857_93ea0ce04d.resetTrackInfoLoading(this$0);
    this$0.infoTitle = val$item.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoYear = "";
    this$0.infoComment = "";
    this$0.infoDescription = val$item.description;
    Audioplayer_1592590857_93ea0ce04d.clearTrackInfoViews(this$0);
    this$0.hasTrackInfo = true;
    Audioplayer_1592590857_93ea0ce04d.showTrackInfoState(this$0);
    this$0.showDialog(2);
  }
}
