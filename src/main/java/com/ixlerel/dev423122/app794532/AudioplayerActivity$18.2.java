/*
 * Fallback that opens dialog 2 with only the item's title and description, clearing artist, album,
 * genre and comment.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerActivity$18
  implements Runnable
{
  final AudioplayerActivity this$0;
  final AudioItem val$item;

  AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    AudioplayerActivity.access$4500(this.this$0);
    // Unlike the TrackInfoCallback path, access$4700 runs here before the track fields are filled
    // in.
    AudioplayerActivity.access$4700(this.this$0);
    this.this$0.mTrackTitle = this.val$item.title;
    this.this$0.mTrackArtist = "";
    this.this$0.mTrackAlbum = "";
    this.this$0.mTrackGenre = "";
    this.this$0.mTrackComment = "";
    this.this$0.mTrackDescription = this.val$item.description;
    AudioplayerActivity.access$4300(this.this$0);
    this.this$0.mTrackInfoShown = true;
    this.this$0.showDialog(2);
  }
}
