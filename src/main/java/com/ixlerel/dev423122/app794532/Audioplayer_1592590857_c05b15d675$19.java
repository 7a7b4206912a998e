/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_c05b15d675$19 implements Runnable {
  final Audioplayer_1592590857_c05b15d675 activity;

  Audioplayer_1592590857_c05b15d675$19(Audioplayer_1592590857_c05b15d675 activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Dialog 3 is removed first, the same step the other track info paths take.
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
