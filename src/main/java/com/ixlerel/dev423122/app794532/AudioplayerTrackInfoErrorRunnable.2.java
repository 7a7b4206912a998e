/*
 * Closes dialog 3 on the owner and shows a toast saying track info could not be fetched; duration
 * 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class AudioplayerTrackInfoErrorRunnable implements Runnable {
  final Audioplayer_1592590857_289293bc05 owner;
  AudioplayerTrackInfoErrorRunnable(Audioplayer_1592590857_289293bc05 audioplayer_1592590857_289293bc){
    owner = audioplayer_1592590857_289293bc;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
  }
}
