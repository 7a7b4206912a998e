/*
 * Listener that hands each resolve result, with its audio item, to the owner's handleLoadResult,
 * and on error keeps the status text for two codes only.
 */
package com.ixlerel.dev423122.app794532;

final class TrackResolveListener implements StreamInfoTask2.ResultListener {
  private final Audioplayer_1592590857_58ec7ba6f0 owner;
  private final AudioItem audioItem;

  TrackResolveListener(Audioplayer_1592590857_58ec7ba6f0 owner, AudioItem audioItem) {
    this.owner = owner;
    this.audioItem = audioItem;
  }

  @Override
  public final void onResult(LoadResult result) 
  {
    owner.handleLoadResult(audioItem, result);
  }

  @Override
  public final void onError(String status, int statusCode)
  {
    // Remember the message of these status codes.
    if (statusCode == -3 || statusCode == -1) {
      // Any other code, such as -2, leaves the owner's earlier errorMessage in place.
      owner.errorMessage = status;
    }
  }
}
