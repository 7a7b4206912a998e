package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_a20badd1c6$19 implements Runnable {
   final Audioplayer_1592590857_a20badd1c6 this$0;

   Audioplayer_1592590857_a20badd1c6$19(Audioplayer_1592590857_a20badd1c6 activity) {
      super();
      this.this$0 = activity;
   }

   @Override
   public final void run() {
      // Dialog 3 is dismissed before the failure toast, so it does not stay on screen.
      this.this$0.removeDialog(3);
      // The literal 1 is passed as the toast duration.
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
