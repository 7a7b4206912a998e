/*
 * Runnable that closes dialog 3 on the owner and shows a long toast with the
 * unable-to-get-track-info string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
  private final Audioplayer_1592590857_58ec7ba6f0 owner;

  TrackInfoErrorTask(Audioplayer_1592590857_58ec7ba6f0 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info,
                   Toast.LENGTH_LONG).show();
  }
}
