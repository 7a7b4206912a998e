package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_c05b15d675$19 implements Runnable {
  final Audioplayer_1592590857_c05b15d675 this$0;

  Audioplayer_1592590857_c05b15d675$19(Audioplayer_1592590857_c05b15d675 activity) {
    this.this$0 = activity;
  }

  @Override
  public void run() {
    // Dialog 3 is closed before the toast so it does not stay open after the lookup failed.
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
