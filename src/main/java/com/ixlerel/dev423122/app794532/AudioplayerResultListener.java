/*
 * Passes a ResultLoader outcome back to the owning player: an error of type -3 or -1 sets its
 * errorMessage, and every result goes to access$2900 together with the stored item.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerResultListener implements ResultLoader.ResultListener {
  final Audioplayer_1592590857_289293bc05 owner;
  final AudioItem item;
  AudioplayerResultListener(Audioplayer_1592590857_289293bc05 audioplayer_1592590857_289293bc, AudioItem audioitem)
  {
    owner = audioplayer_1592590857_289293bc;
    item = audioitem;
  }

  @Override
  public final void onError(String errorMessage, int errorType)
  {
    if(errorType == -3 || errorType == -1)
      owner.errorMessage = errorMessage;
  }

  @Override
  public final void onResult(LoadResult result)
  {
    Audioplayer_1592590857_289293bc05.access$2900(owner, item, result);
  }
}
