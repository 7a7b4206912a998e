/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using outer as the context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_59afc4def0_TrackInfoErrorRunnable implements Runnable {
  final Audioplayer_1592590857_59afc4def0 outer;

  Audioplayer_1592590857_59afc4def0_TrackInfoErrorRunnable(Audioplayer_1592590857_59afc4def0 audioplayer) {
  this.outer= audioplayer;
}

  @Override
  public void run() {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
