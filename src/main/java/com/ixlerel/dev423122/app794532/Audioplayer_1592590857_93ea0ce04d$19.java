/*
 * Ends a failed track info request by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_93ea0ce04d$19 implements Runnable {
  final Audioplayer_1592590857_93ea0ce04d this$0;
  
  Audioplayer_1592590857_93ea0ce04d$19(Audioplayer_1592590857_93ea0ce04d paramAudioplayer_1592590857_93ea0ce04d) {
    this$0 = paramAudioplayer_1592590857_93ea0ce04d;
  }
  
  @Override
  public final void run() {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
