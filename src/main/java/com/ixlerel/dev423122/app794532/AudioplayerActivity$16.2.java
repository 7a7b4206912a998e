/*
 * Receives the StreamInfoTask2 outcome for one AudioItem and hands a successful LoadResult,
 * together with that item, back to the captured activity.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerActivity$16 implements StreamInfoTask2.ResultListener
{
  final AudioplayerActivity this$0;
  final AudioItem val$item;

  AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void onResult(LoadResult result)
  {
    AudioplayerActivity.access$2900(this.this$0, this.val$item, result);
  }

  @Override
  public final void onError(String url, int status)
  {
    // Only statuses -3 and -1 keep the URL in mAudioUri; every other error status is dropped.
    if ((status == -3) || (status == -1))
      this.this$0.mAudioUri = url;
  }
}
