/*
 * Handles the track info fetched for one AudioItem. It closes dialog 3, fills the activity's
 * mTrack fields from the item and the TrackInfo, marks the info as shown and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerActivity$17 implements TrackInfoCallback
{
  final AudioplayerActivity this$0;
  final AudioItem val$item;

  AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.this$0.removeDialog(3);
    AudioplayerActivity.access$4500(this.this$0);
    this.this$0.mTrackTitle = this.val$item.title;
    if (trackInfo != null)
    {
      this.this$0.mTrackArtist = trackInfo.artist;
      this.this$0.mTrackAlbum = trackInfo.album;
      this.this$0.mTrackGenre = trackInfo.genre;
    }
    else
    {
      this.this$0.mTrackArtist = "";
      this.this$0.mTrackAlbum = "";
      this.this$0.mTrackGenre = "";
    }
    this.this$0.mTrackComment = "";
    this.this$0.mTrackDescription = this.val$item.description;
    // All track fields are assigned before access$4300, access$4700 and showDialog(2) run, so each
    // of them sees this item's values.
    AudioplayerActivity.access$4300(this.this$0);
    this.this$0.mTrackInfoShown = true;
    AudioplayerActivity.access$4700(this.this$0);
    this.this$0.showDialog(2);
  }
}
