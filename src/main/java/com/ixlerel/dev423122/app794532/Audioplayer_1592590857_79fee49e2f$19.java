/*
 * Removes dialog 3 from the owning activity and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_79fee49e2f$19 implements Runnable {
  Audioplayer_1592590857_79fee49e2f$19(Audioplayer_1592590857_79fee49e2f instance) {
    this.owner = instance;
  }
  
  @Override
  public final void run() {
    owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
  final Audioplayer_1592590857_79fee49e2f owner;
}
