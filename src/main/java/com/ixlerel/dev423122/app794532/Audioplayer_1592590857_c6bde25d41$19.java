/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string; run must happen
 * on a thread with a Looper, as Toast requires.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_c6bde25d41$19
  implements Runnable
{
  final Audioplayer_1592590857_c6bde25d41 owner;
  
  Audioplayer_1592590857_c6bde25d41$19(Audioplayer_1592590857_c6bde25d41 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
