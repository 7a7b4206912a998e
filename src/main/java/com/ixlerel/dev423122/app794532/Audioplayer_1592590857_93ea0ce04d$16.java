/*
 * Receives the result of a stream info lookup for one audio item on behalf of the player screen.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_93ea0ce04d$16 implements StreamInfoTask2.ResultListener {
  final Audioplayer_1592590857_93ea0ce04d this$0;
  
  final AudioItem val$item;
  
  Audioplayer_1592590857_93ea0ce04d$16(Audioplayer_1592590857_93ea0ce04d paramAudioplayer_1592590857_93ea0ce04d, AudioItem paramAudioItem) {
    this$0 = paramAudioplayer_1592590857_93ea0ce04d;
    val$item = paramAudioItem;
  }
  
  @Override
  public final void onResult(LoadResult paramLoadResult) {
    // Passes the captured screen and item, together with the result, to onTrackInfoReady.
    Audioplayer_1592590857_93ea0ce04d.onTrackInfoReady(this$0, val$item, paramLoadResult);
  }
  
  @Override
  public final void onError(String paramString, int paramInt) {
    // Only codes -3 and -1 store the message in errorHtml; any other code is ignored.
    if (paramInt == -3 || paramInt == -1)
      this$0.errorHtml = paramString; 
  }
}
