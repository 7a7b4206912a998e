package com.ixlerel.dev423122.app794532;

/**
 * Receives the info task's result and status messages.
 */
final class Audioplayer_1592590857_d178831346$16 implements StreamInfoTask2.ResultListener {
  final Audioplayer_1592590857_d178831346 owner;
  final AudioItem item;
  Audioplayer_1592590857_d178831346$16(Audioplayer_1592590857_d178831346 this$0, AudioItem item) {
    owner = this$0;
    this.item = item;
  }

  @Override
  public void onResult(LoadResult result) {
    Audioplayer_1592590857_d178831346.access$2900(owner, item, result);
  }

  @Override
  public void onError(String message, int taskStatus) {
    // remember the message for statuses -3 and -1
    if (taskStatus == -3 || taskStatus == -1) {
      owner.infoErrorMessage = message;
    }
  }

}
