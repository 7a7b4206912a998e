package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

/**
 * Shows a toast that the track info could not be retrieved.
 */
final class Audioplayer_1592590857_d178831346$19 implements Runnable {
  final Audioplayer_1592590857_d178831346 owner;
  Audioplayer_1592590857_d178831346$19(Audioplayer_1592590857_d178831346 this$0) {
    owner = this$0;
  }
  @Override
  public void run() {
    // Dialog 3 is closed first so it does not stay open behind the toast.
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }
}
