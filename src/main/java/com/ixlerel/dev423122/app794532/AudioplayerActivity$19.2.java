/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class AudioplayerActivity$19
  implements Runnable
{
  final AudioplayerActivity this$0;

  AudioplayerActivity$19(AudioplayerActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
