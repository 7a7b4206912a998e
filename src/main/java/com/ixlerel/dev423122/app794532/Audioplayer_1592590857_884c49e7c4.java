/*
 * Shows an audio playlist in a RecyclerView and drives playback by binding to AudioService and
 * sending it play, pause, stop, next and previous intents. Service state comes back through local
 * broadcasts and is mirrored into the play/pause buttons, seek bar, time labels and title line.
 * The playlist is built directly from resource arrays when it cannot be expanded; otherwise a
 * separate playlist-manager service loads, expands and saves it as JSON and replies through
 * broadcasts handled in PlaylistManagerReceiver. Shuffle and repeat modes persist in shared
 * preferences and are pushed to both the local playlist and the service's copy. Receivers and
 * service bindings are set up in onStart and torn down in onStop, so broadcast-driven updates only
 * arrive while the activity is started.
 */
package com.ixlerel.dev423122.app794532;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1592590857_884c49e7c4
        extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
//////////////////////////////////////////////////////////////////////////////////
	/// generic: start 
	@Override
	protected boolean isParentReachable() {
		// Reachability is answered by the static sParentReachability checker; this activity
		// supplies only itself and the fixed key string, so any change to how parents are resolved
		// belongs in the checker, not here.
		return Audioplayer_1592590857_884c49e7c4.sParentReachability.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The candidate parent class names come from the activity_000_classes string array
		// resource, so adding or removing a parent screen means editing that resource rather than
		// this method.
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Being static, this one checker instance serves every instance of this activity for the life
	 * of the process, including instances recreated after a rotation.
	 */
	private static AndromoActivity.ParentChecker sParentReachability = new AndromoActivity.ParentChecker();
	/**
	 * Cancelled with interruption and cleared in onStop, so a cache sync never keeps running for
	 * an activity that is no longer visible; onStop sets it back to null.
	 */
	private CacheSyncTask syncTask;

	@Override
	protected String getActivityTitleForAnalytics() {
		// The title string resource here is the same one onCreate passes to setToolbarTitle, so
		// the analytics title and the visible toolbar title stay the same.
		return this.getString(R.string.Audioplayer_1592590857_884c49e7c4_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		// The same fixed "Audio" category is passed as the first argument of every
		// Analytics.logEvent call in this class, so both labels should change together.
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * The body is empty and super is not called, so whatever the base class does when the user
	 * leaves through the home key is skipped for this screen.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	/// generic: end 
//////////////////////////////////////////////////////////////////////////////////

    private static final String PLAYLIST_ID = "Audioplayer_1592590857_884c49e7c4/playlist_94";
    /**
     * One file name is shared by the load, expand and save intents and by createLoadIntent in the
     * download-and-play action, so every playlist-manager request reads or writes the same JSON
     * file for this activity.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1592590857_884c49e7c4_playlist.json";

    ///////////////////////////////////////////////
    // Track info stuff
    ///////////////////////////////////////////////

    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Both dialog ids are used with the legacy showDialog/onCreateDialog/onPrepareDialog
     * mechanism; the progress dialog starts the metadata fetch when prepared, and the info dialog
     * shows its result.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Inflated in onCreateDialog and kept so onPrepareDialog can fill its text views and
     * onSaveInstanceState can read the scroll position of its scroll view.
     */
    private View trackInfoView;
    /**
     * Saved and restored through the instance bundle so a recreated info dialog scrolls back to
     * where the user left it; onTrackInfoLoaded resets it to 0 for each new result.
     */
    int trackInfoScrollY;
    /**
     * These text fields are filled by onTrackInfoLoaded, written to and read from the instance
     * bundle, and shown by onPrepareDialog; a null or empty value hides that section's heading,
     * separator line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The track whose information is being fetched. It is parcelled into the saved state, and its
     * presence in onCreate counts as a fetch in progress, forcing a fresh playlist load with a
     * zero time-to-live.
     */
    AudioItem pendingTrack;
    /**
     * Cancelled in onDestroy and when the progress dialog is cancelled, and cleared when a result
     * arrives or an asset cannot be opened, so at most one fetch is referenced at a time.
     */
    TrackInfoTask metadataTask;
	/**
	 * Declared volatile so a value written from another thread is seen by the comparison in
	 * isNewBadHtml; it survives recreation under the "LastBad7Html" bundle key.
	 */
	volatile String lastBadHtml;
    /**
     * True from the moment a track-info result is shown until the dialog is dismissed with OK or
     * cancelled; it is saved so a recreated activity knows the info dialog was open.
     */
    boolean showingTrackInfo;

    ///////////////////////////////////////////////
    // Ringtone stuff
    ///////////////////////////////////////////////

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onStart for exactly the two SetRingtoneService actions compared below,
            // and unregistered in onStop.
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    // Context menu group ids
    private static final int RECEIVER_RINGTONE_ID = 1;
    /**
     * The ringtone, notification and alarm ids serve both as context-menu group ids and as
     * runtime-permission request codes, which lets onRequestPermissionsResult map a result back to
     * the ringtone type that was asked for.
     */
    private static final int RECEIVER_NOTIFICATION_ID = 2;
    private static final int RECEIVER_ALARM_ID = 3;
    private static final int RECEIVER_SHARE_ID = 4;

	/**
	 * These group ids are handled in onContextItemSelected, where the menu item's id carries the
	 * playlist index of the track the action applies to.
	 */
	private static final int RECEIVER_TRACK_DOWNLOAD_AND_PLAY_ID = 11;
	private static final int RECEIVER_TRACK_CACHE_ID = 12;
	private static final int RECEIVER_TRACK_CACHE_CANCEL_ID = 13;
	private static final int RECEIVER_TRACK_PLAY_ID = 14;
	private static final int RECEIVER_TRACK_PLAY_CACHE_ID = 15;
	private static final int RECEIVER_TRACK_PAUSE_ID = 16;
	private static final int RECEIVER_TRACK_STOP_ID = 17;
	private static final int RECEIVER_TRACK_CACHE_RETRY_ID = 18;
	private static final int RECEIVER_TRACK_CACHE_DELETE_ID = 19;

    /**
     * Group id of the track-info entry that onCreateContextMenu adds for every valid item.
     */
    private static final int RECEIVER_TRACK_INFO_ID = 6;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult; it stays
     * distinct from the 1 to 3 codes used for runtime permission requests.
     */
    private static final int REQUEST_SYSTEM_SETTINGS_WRITE_PERMISSION_REQUEST_CODE = 50;

    /**
     * Passed to AppLabels.getLabel to name the source in share text when no track description is
     * available.
     */
    int sourceId = -1;
    /**
     * Together with pendingItemIndex this keeps a ringtone request alive across the permission
     * dialog, the runtime permission prompt and the system settings screen; every ending path
     * resets both to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;

    ///////////////////////////////////////////////
    // Playlist stuff
    ///////////////////////////////////////////////

    private boolean playlistExpandable;

    /**
     * Reacts to playlist-manager broadcasts: a loaded list is adopted, synced with the service and
     * saved back; a failed load triggers expansion from resources; an expanded list is adopted and
     * the refresh spinner stopped; an expansion error also stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before this.playlist is replaced, so the comparison is against the list
                // shown so far; it is true when the service has no playlist at all or is on the
                // same one.
                final boolean currentPlaylistIsPlaying = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(Audioplayer_1592590857_884c49e7c4.this.playlist)); // don't interrupt a different one playing

				// The modes are read before the playlist is swapped, so if preferences are
				// unavailable the fallback in getRepeatMode and getShuffleMode still uses the list
				// that was shown, not the newly loaded one.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager hands results over through a static current playlist; when it is
                // null nothing on screen changes.
                final Playlist playlist = Audioplayer_1592590857_884c49e7c4_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
					Audioplayer_1592590857_884c49e7c4.this.playlist = playlist;

					// The user's current modes overwrite whatever the loaded JSON carried, so
					// reloading never silently changes repeat or shuffle.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Syncing runs before the adapter update so the current index copied from the
					// service is already set when the rows are bound.
					syncServicePlaylist(playlist);

					updateAdapter();

					updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The freshly adopted list, now carrying the current modes and service state,
                    // is written back through the manager under the same file name.
                    savePlaylistState();

                    // Only when the service had no list or the same one is the new object handed
                    // over with its start position reset to 0; a different playlist that is
                    // playing is left alone.
                    if (currentPlaylistIsPlaying) {
                        audioService.setPlaylist(Audioplayer_1592590857_884c49e7c4.this.playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();

					if (audioService != null) {
						// After a reload the UI was just refreshed, so a paused service on this
						// list needs the time label to start blinking again.
						if (isPlayingCurrentPlaylist()) {
							AudioService.PlaybackState playbackState = audioService.getState();
							if (playbackState == AudioService.PlaybackState.Paused) {
								if (blinkTimer != null) {
									blinkTimer.start();
								}
							}
						}
					}

				}
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A list that could not be loaded from the JSON file is rebuilt by expanding the
                // resource arrays, which also starts the refresh spinner.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption steps as the loaded case, but the result is not saved here, the
                // playback UI is not refreshed and no blink is started.
                final boolean currentPlaylistIsPlaying = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(Audioplayer_1592590857_884c49e7c4.this.playlist)); // don't interrupt a different one playing

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist playlist = Audioplayer_1592590857_884c49e7c4_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
					Audioplayer_1592590857_884c49e7c4.this.playlist = playlist;

					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					updateAdapter();

					updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (currentPlaylistIsPlaying) {
                        audioService.setPlaylist(Audioplayer_1592590857_884c49e7c4.this.playlist);
                        audioService.startPosition = 0;
                    }
                }
                // Runs even when the manager returned no playlist, so a finished expansion never
                // leaves the spinner turning.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status arrives as an enum constant name; PlaylistStatus.valueOf throws
                // IllegalArgumentException for a name that matches no constant.
                final String statusName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            // Only an expansion error stops the spinner; saving and loading errors
                            // leave the UI as it is.
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Created and registered in onStart, unregistered and set to null in onStop.
     */
    private PlaylistManagerReceiver playlistReceiver;

    // Syncs the service's playlist state into the given playlist and hands it to the service
    private void syncServicePlaylist(Playlist playlistToSync) {
        // Nothing happens without a bound service or a list to sync. When the service holds a
        // different object that is not the same playlist, the method returns before handing
        // anything over.
        if (audioService != null && playlistToSync != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Playlist.isLoggingEnabled is called before the instance and equality checks; every path
                // below, including the early return, runs after it.
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlistToSync)) {
                        return;
                    }
                    // The service's index is trusted only if its item is the one actually playing.
                    // Example: index 3 holds track B while A plays, so A is searched in the new
                    // list by item and then by URI; a -1 result leaves the new list's own index as
                    // it was.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Try to find current track in the synced playlist
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = playlistToSync.indexOf(currentTrack);
                            if (index == -1) {
                                index = playlistToSync.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlistToSync.isValidIndex(index)) {
                        playlistToSync.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the list so the state saved by
                // savePlaylistState matches what the service is doing.
                playlistToSync.playerState = audioService.getState();
            }
            // The list is handed to the service even when the service had none, which is how the
            // first adopted list reaches it.
            audioService.setPlaylist(playlistToSync);
            audioService.startPosition = 0;
        }
    }

    @Override
	protected void setContentView() {
		// The music controls are not part of this layout directly; they come from a ViewStub
		// inflated in onCreate.
		setContentView(R.layout.audio_main);
	}

    /**
     * A LocalBroadcastManager delivers only within this process; all three receivers are
     * registered through it.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_884c49e7c4_activity_title);

        // Playback controls
        final ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
        // A ViewStub can be inflated only once, which is why this runs in onCreate alone;
        // setInflatedId(View.NO_ID) keeps the id the inflated layout's root declares instead of
        // replacing it.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            final View inflatedView = viewStub.inflate();
            if (inflatedView == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are cached in fields so setPlayButtonState can swap their
        // visibility without looking them up each time.
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        final ImageButton prev = (ImageButton) this.findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        final ImageButton next = (ImageButton) this.findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        final ImageButton shuffleIndicator = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        final ImageButton repeatIndicator = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // Playlist controls
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change, which happens on every state broadcast.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // Tracks whether a track-info fetch was in progress before recreation; together with
        // showingTrackInfo it forces a zero time-to-live on the playlist load below.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Every key read here must match the one written in onSaveInstanceState exactly,
            // including "LastBad7Html" and "StartProgressWhenActionReady".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The title line is restored from the saved status text so the last shown message
            // survives rotation before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Process values from Intent
        boolean fromNotification = false;
        final Intent intent = this.getIntent();
        if (intent != null) {
            // The requested track is read from the intent only on a fresh start; after recreation
            // it is -1, so a rotation never restarts playback of that track.
            this.autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Autoplaying the first track happens only on a fresh launch that did not come from the
        // playback notification.
        this.autoPlayFirst = savedInstanceState == null && !fromNotification;

        // While the manager is already loading or expanding, no new request is sent; expandability
        // is computed only on a fresh start, and the spinner starts only for an expansion.
        if (Audioplayer_1592590857_884c49e7c4_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_884c49e7c4_track_types, R.array.Audioplayer_1592590857_884c49e7c4_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1592590857_884c49e7c4_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            // Attempt to read updated list from JSON
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_884c49e7c4_track_types, R.array.Audioplayer_1592590857_884c49e7c4_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long ttl;
                // A zero time-to-live is used when track info was showing or being fetched;
                // otherwise a 24-hour time-to-live is passed with the load request.
                if (showingTrackInfo || gettingTrackInfo) {
                    ttl = 0;
                } else {
                    ttl = 86400000L; // 86.4 million ms = 24 hours
                }
                requestPlaylistLoad(ttl);
            } else {
                // A list that cannot be expanded is built synchronously from the four resource
                // arrays with the stored modes, without involving the playlist manager.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.id = PLAYLIST_ID;
                playlistExpander = playlistExpander.addTracks(this,
                        R.array.Audioplayer_1592590857_884c49e7c4_track_files, // files
                        R.array.Audioplayer_1592590857_884c49e7c4_track_titles, // titles
                        R.array.Audioplayer_1592590857_884c49e7c4_track_descriptions, // descriptions
                        R.array.Audioplayer_1592590857_884c49e7c4_track_types);
                playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = getRepeatMode();
                playlistExpander.creatorId = getClass().getName();
                playlist = playlistExpander.build();
                updateAdapter();
            }
        }

        // Volume keys on this screen adjust the music stream rather than the ringer.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        // The content ad is loaded into the layout container here and again from onDelayedAdLoad.
        AdManager.loadContentAd(this, adLayout);

        final Display display = ((WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The rotation at creation time is recorded in lastRotation.
            lastRotation = display.getRotation();
        }

		// -1 asks applyThemeColors to take the primary color from the toolbar theme; the swatch
		// callback later calls it again with a real color.
		applyThemeColors(-1);
    }

    // -1 means: take the text color from the toolbar theme
    private void applyThemeColors(int textColor) {
		// Example: a swatch callback passing text color X sets primary to X, and with a toolbar
		// theme present the secondary color is derived from X by ThemeUtils.getSecondaryColor.
		if (textColor == -1) {
			int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			// With no toolbar theme and a text color of -1, primaryColor keeps its previous value.
			if (theme != 0) {
				primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
			}
		} else {
			primaryColor = textColor;
		}
		// With no toolbar theme the secondary color equals the primary, so the shuffle and repeat
		// indicators look the same as the other controls.
		secondaryColor = primaryColor;
		int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (theme != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme), primaryColor);
		}

		// Play, pause, previous, next and the time and title texts use the primary color; the
		// shuffle and repeat indicators get the secondary color, which updateShuffleIndicator and
		// updateRepeatIndicator switch to primary when a mode is active.
		final ImageView playButton = (ImageView) this.findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseButton = (ImageView) this.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView trackTitle = (TextView) this.findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        final TextView timeCurrent = (TextView) this.findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }
        final ImageView prev = (ImageView)  this.findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView next = (ImageView)  this.findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView shuffleIndicator = (ImageView)  this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView repeatIndicator = (ImageView)  this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView timeTotal = (TextView) this.findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }
    }

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int textColor) {
		// A swatch of -1 leaves the controls' background unchanged, but the text colors are still
		// applied.
		if (swatchColor != -1) {
			this.swatchColor = swatchColor;
			final LinearLayout musicControlsView = (LinearLayout) this.findViewById(R.id.music_controls);
			if (musicControlsView != null) {
				musicControlsView.setBackgroundColor(this.swatchColor);
			}
		}

		applyThemeColors(textColor);
	}

	private static String getEventName() {
		// The fixed input is lower-cased with the default locale and suffixed, giving
		// "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	////////////////////////////////////////////////////////
    // Lifecycle
    ////////////////////////////////////////////////////////

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast instance is reused by showToast so quick successive messages replace each other
     * instead of queueing.
     */
    private Toast toast = null;

    /**
     * Initial tint values used until applyThemeColors runs; that method overwrites the primary
     * color only when a toolbar theme or an explicit text color is available.
     */
    private int primaryColor = -536870913,
            secondaryColor = -536870913;

    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is re-read on every start so a change made elsewhere takes
        // effect when the user returns.
        this.playerType = PodcastPreferences.getPlayerType(this);

        // serviceStarting stops a second bind while the first is pending; serviceBound becomes
        // true only in onServiceConnected, and onStop clears both.
        if (!this.serviceBound && !this.serviceStarting) {
            this.serviceStarting = true;
            final Intent bindIntent = new Intent(
                    "com.ixlerel.dev423122.app794532.audio.action.START",
                    null,
                    this,
                    AudioService.class
            );
            // The bind intent carries the START action and player type 0; the bind itself creates
            // the service if it is not running.
            bindIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            this.bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // cacheBound holds bindService's return value, so a failed bind is retried on the next
        // start.
        if (!this.cacheBound) {
            this.cacheBound = this.bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null, and onStop
        // unregisters it and sets it back to null, so there is never more than one registration
        // per receiver.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // The service may not be connected yet, so this often shows the disabled, no-track state
        // until onServiceConnected refreshes the UI again.
        refreshPlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists react to a restart: an EXPANDED status triggers a fresh expansion,
        // a SAVED status triggers a load with a 24-hour time-to-live, and other statuses do
        // nothing.
        if (this.playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus playlistStatus = Audioplayer_1592590857_884c49e7c4_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved on every pause so restoreListPosition can return to it when
        // the adapter is next updated.
        this.saveListPosition();
        this.retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        // Reloads the content ad into the same container used in onCreate.
        super.onDelayedAdLoad();
        final LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved when stopping, unless the manager is already saving or expanding,
        // so two writes to the same file do not overlap.
        if (this.playlistExpandable) {
            if (!Audioplayer_1592590857_884c49e7c4_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistState();
            }
        }
        if (this.syncTask != null) {
            this.syncTask.cancel(true);
            this.syncTask = null;
        }
        // Unbinding clears both binding flags so onStart binds again; the audioService reference
        // itself is kept until onDestroy.
        if (this.serviceBound) {
            this.unbindService(audioServiceConnection);
            this.serviceBound = false;
            this.serviceStarting = false;
        }
        // With the cache reference cleared, the context-menu cache actions fall back to sending
        // intents to AudioCacheService instead of calling it directly.
        if (this.cacheBound) {
            this.unbindService(cacheServiceConnection);
            this.cacheBound = false;
            this.audioCacheService = null;
        }
        if (this.audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            this.playlistReceiver = null;
        }
        // The title view and seek bar references are dropped so they are looked up again after the
        // activity restarts.
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancelling the metadata task here stops it from posting dialog work to an activity that
        // is going away.
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.pendingTrack = null;
        this.audioService = null;
        super.onDestroy();
    }

    ///////////////////////////////////////////////
    // Save/Restore state
    ///////////////////////////////////////////////

    private boolean retainingInstance;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause resets the
        // flag to false.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The pending track is written only when present, because onCreate treats the mere
        // presence of this key as a fetch in progress.
        if (this.pendingTrack != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.pendingTrack);
        }
        savedInstanceState.putString("LastBad7Html", this.lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll position is read live from the dialog's scroll view, so it reflects where the
        // user scrolled rather than the last restored value.
        if (this.showingTrackInfo &&
                this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        savedInstanceState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Seeds the manager with an empty list carrying this activity's id, modes and creator, then
     * asks it to expand the four resource arrays and save the result; the receiver's
     * PLAYLIST_EXPANDED branch picks up the outcome.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1592590857_884c49e7c4_PlaylistManager.class);
        final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(Audioplayer_1592590857_884c49e7c4.this);
        playlistExpander.id = PLAYLIST_ID;
        playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.creatorId = getClass().getName();
        // The seed list is stored before startService is called.
        Audioplayer_1592590857_884c49e7c4_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_884c49e7c4_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_884c49e7c4_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_884c49e7c4_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_884c49e7c4_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // If the menu is not built yet, startRefreshAnimation only sets startProgressWhenReady,
        // and onCreateOptionsMenu starts the spinner later.
        startRefreshAnimation();
    }

    ///////////////////////////////////////////////
    // Playlist UI
    ///////////////////////////////////////////////

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until the options menu keeps the refresh item, and null again when needRefreshAction is
     * false; the spinner methods check it first.
     */
    private MenuItem refreshMenuItem;

    /**
     * Set when a spinner is requested before the menu exists and consumed in onCreateOptionsMenu;
     * it is saved in the bundle so a spinner requested before recreation still appears.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh item stays in the options menu; it is true only for expandable
     * playlists and is saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Written in onCreate from the display rotation; -1 until then.
     */
    private int lastRotation = -1;

    private int swatchColor;

	private boolean autoPlayFirst;

    /**
     * Without a recycler view nothing happens. Otherwise the adapter is created on first use or
     * given the new list, and the saved scroll position is restored before any autoplay.
     */
    private void updateAdapter() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    this.playlist,
					R.layout.audio_list_row_audioplayer_1592590857_884c49e7c4
					));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

		restoreListPosition();

		// Without a playlist or a connected service the method returns before touching the
		// autoplay flags, leaving them for onServiceConnected to handle.
		if (playlist == null || audioService == null) return;

		// A requested index wins over autoplaying the first track. Example: index 2 with the
		// service stopped plays track 2, then autoPlayIndex becomes -1 and autoPlayFirst false. A
		// service paused on this same list is not interrupted.
		if (autoPlayIndex >= 0) {
			boolean currentPlaylistIsPlayingOrPaused = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped() ||
					(audioService.isPaused() &&
							!currentPlaylistIsPlayingOrPaused)) {
				playTrack(autoPlayIndex);
			}
			autoPlayIndex = -1;
		} else if (autoPlayFirst) {
			boolean currentPlaylistIsPlayingOrPaused = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped() ||
					(audioService.isPaused() &&
							!currentPlaylistIsPlayingOrPaused)) {
				playTrack(0);
			}
		} else {
			// With neither flag set there is nothing to clear.
			return;
		}
		autoPlayFirst = false;
    }

    ///////////////////////////////////////////////
    // Playlist interaction
    ///////////////////////////////////////////////

    private int autoPlayIndex = -1;

    @Override
    public final void onItemClick(int index) {
        // A negative index, such as a row that no longer has an adapter position, is ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
		Audioplayer_1592590857_884c49e7c4.getEventName();
		this.getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_884c49e7c4");
	}

    /**
     * The local list's current index changes before the adapter lookup, so even when no item is
     * found at that index the list has already moved to it.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        final AudioItem audioItem = adapter != null ? adapter.getItem(index) : null;
        if (audioItem == null) {
            return;
        }
        // The list is handed to the service with a zeroed start position and keep-position off,
        // then the service is started with its own play action and the track index.
        if (audioService != null) {
            audioService.setPlaylist(this.playlist);
	        audioService.startPosition = 0;
	        audioService.setKeepPosition(false);
            final Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
            startService(intent);

            // Dropping the title view makes refreshPlaybackUi fetch the now-playing text again,
            // since its lazy-load check sees a null view.
            this.trackTitleView = null; // will refetch

            // If the service is not bound yet, the play intent is reused to bind; the UI refresh
            // is then left to onServiceConnected.
            if (!this.serviceBound) {
                this.serviceStarting = true;
                this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    ///////////////////////////////////////////////
    // Remember list position and id
    ///////////////////////////////////////////////

    private SharedPreferences getAudioPrefs() {
        // A private preferences file shared by the repeat and shuffle modes, separate from the
        // per-activity preferences that store the list position.
        return this.getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * The mode goes to the service, the local list, the indicator and the preferences in that
     * order; commit writes synchronously, and the toast shows only for non-empty text, so menu
     * selections pass null to stay silent.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
	        playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);

        final SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Each time SHUFFLE is chosen the local list is reshuffled, even if it was already shuffled.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service's list gets the same mode; it is reshuffled only when there is no local list
        // or its order differs from the local one.
        Playlist serviceList = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            // the service's list is only reshuffled if it doesn't already match this playlist
            if (mode == Playlist.ShuffleMode.SHUFFLE &&
                    (playlist == null || !serviceList.hasSameOrder(playlist))) {
                serviceList.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        final SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The stored preference wins. loadRepeatModePref returns null only when preferences are
     * unavailable, since otherwise it falls back to OFF, so the playlist and service fallbacks
     * apply only in that case.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode;
        mode = loadRepeatModePref();
        if (mode == null) {
            if (this.playlist != null) {
	            mode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode: preferences first, then the list, then the service, then
     * SEQUENTIAL; with nothing stored, preferences already yield SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode;
        mode = loadShuffleModePref();
        if (mode == null) {
            if (this.playlist != null) {
	            mode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException if the stored text is not the name of a
     * RepeatMode constant.
     */
    private Playlist.RepeatMode loadRepeatModePref() {
        final SharedPreferences prefs = getAudioPrefs();
        return prefs != null ?
                Playlist.RepeatMode.valueOf(
                        prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) :
                null;
    }

    /**
     * Like loadRepeatModePref, with SEQUENTIAL as the stored default under the "PLAYLIST_MODE"
     * key.
     */
    private Playlist.ShuffleMode loadShuffleModePref() {
        final SharedPreferences prefs = getAudioPrefs();
        return prefs != null ?
                Playlist.ShuffleMode.valueOf(
                        prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) :
                null;
    }

    /**
     * Scrolls to the stored first-visible index, or to the top when none was saved.
     */
    private void restoreListPosition() {
        final SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            final int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible; with a playlist it
     * also stores the player state name and current track index alongside.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    ///////////////////////////////////////////////
    // Options menu
    ///////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share entry is kept and shown as an action only when shareMenuEnabled is set;
        // otherwise it is removed from the menu.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

	    if (this.shareMenuEnabled) {
		    MenuItem menuItem = menu.findItem(R.id.share);
		    if (menuItem != null) {
			    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			    if (menuItem != null) {
				    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				    menuItem.setIcon(R.drawable.ic_share_black_24dp);
			    }
		    }
	    } else {
		    menu.removeItem(R.id.share);
	    }
	    // The refresh item exists only for expandable lists; a spinner requested before the menu
	    // existed is started as soon as the item is found.
	    if (this.needRefreshAction) {
		    this.refreshMenuItem = menu.findItem(R.id.refresh);
		    if (this.startProgressWhenReady) {
			    this.startRefreshAnimation();
		    }
	    } else {
		    this.refreshMenuItem = null;
		    menu.removeItem(R.id.refresh);
	    }
        // The base class's three-argument overload builds the rest of the menu.
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
			// The radio item matching the current mode is checked each time the menu opens:
			// anything other than SEQUENTIAL checks shuffle-on, and repeat modes map one-to-one to
			// their items with off as the default.
			MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
			if (menuItem != null) {
				final SubMenu subMenu = menuItem.getSubMenu();
				if (subMenu != null) {
					final MenuItem subMenuItem = subMenu.findItem(
							this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
					if (subMenuItem != null) {
						subMenuItem.setChecked(true);
					}
				}
			}
			menuItem = menu.findItem(R.id.repeat_mode);
			if (menuItem != null) {
				final SubMenu subMenu = menuItem.getSubMenu();
				if (subMenu != null) {
					Playlist.RepeatMode repeatMode = this.getRepeatMode();
					int modeItemId;
					switch (repeatMode) {
						case OFF:
							modeItemId = R.id.repeat_mode_off;
							break;
						case ONE_TRACK:
							modeItemId = R.id.repeat_mode_single;
							break;
						case ALL_TRACKS:
							modeItemId = R.id.repeat_mode_all;
							break;
						default:
							modeItemId = R.id.repeat_mode_off;
					}
					final MenuItem subMenuItem = subMenu.findItem(modeItemId);
					if (subMenuItem != null) {
						subMenuItem.setChecked(true);
					}
				}
			}
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Repeat items are handled only with a playlist present; shuffle items always apply the
        // mode but leave handled false, so they also fall through to the base class.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
	            if (playlist != null) {
		            setRepeatMode(Playlist.RepeatMode.OFF, null);
		            handled = true;
	            }
                break;
            case R.id.repeat_mode_single:
	            if (playlist != null) {
		            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
		            handled = true;
	            }
                break;
            case R.id.repeat_mode_all:
	            if (playlist != null) {
		            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
		            handled = true;
	            }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.goto_current_track:
	            handled = true;
	            // This entry always reports that there is no current track and never scrolls the
	            // list.
	            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
	            break;
            case R.id.share: {
                // With a track in the service, the text is the now-playing string wrapped in
                // listening_to, and for streams the URI is appended after a space; without one,
                // the local list's current item is described instead.
                String listeningTo = "";
	            if (audioService != null && audioService.hasTrack()) {
		            final String currentTrackName = audioService.getNowPlayingText();
		            if (currentTrackName != null && currentTrackName.length() > 0 &&
				            !currentTrackName.equals(this.getString(R.string.no_track))) {
			            listeningTo = this.getString(R.string.listening_to, currentTrackName);
		            }
		            final AudioItem track = audioService.getCurrentItem();
		            if (track != null && track.isStream()) {
			            if (listeningTo.length() > 0) {
				            listeningTo += " ";
			            }
			            listeningTo += track.uri;
		            }
	            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
		            listeningTo = this.describeTrack(playlist.getCurrentItem());
	            }
	            // If nothing could be described, the share text names the source app label for
	            // sourceId.
	            if (listeningTo.length() == 0) {
		            String source = AppLabels.getLabel(this, this.sourceId);
		            listeningTo = this.getString(R.string.listening_to, source);
	            }
	            final Intent intentAction = new Intent(Intent.ACTION_SEND);
	            intentAction.setType("text/plain");
	            intentAction.putExtra(Intent.EXTRA_TEXT, listeningTo);
	            startActivity(intentAction);
	            handled = true;
            } break;
            case R.id.refresh: {
                // The list position is saved before expanding so the reloaded list can return to
                // the same rows.
                saveListPosition();
                expandPlaylist();
                Audioplayer_1592590857_884c49e7c4.getEventName();
                this.getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_884c49e7c4");
	            handled = true;
            } break;
            case R.id.stop:
                if (audioService != null) {
                    // Stop is sent through the service's own stop action only when a service is
                    // connected, but the item is reported as handled either way.
                    final Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
	            handled = true;
                break;
        }
        if (handled) {
            return true;
        }
        // Anything not handled above goes to the base class, including the shuffle items.
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////
    // Context menu
    ///////////////////////////////////////////////

    private boolean ringtoneEnabled = false;
    /**
     * These flags gate which context-menu entries are added, and onContextItemSelected checks them
     * again before acting.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareMenuEnabled = false;


	/**
	 * The guard behind most UI updates: true only when both exist and the service is on the same
	 * playlist as this screen.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, int menuItemIndex) {
		// Each entry's item id is the track index and its group id is the action, which is how
		// onContextItemSelected decodes the choice.
		if (playlist == null || !playlist.isValidIndex(menuItemIndex)) return;

		AudioItem audioItem = playlist.getItem(menuItemIndex);

		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.title);
			menu.add(RECEIVER_TRACK_INFO_ID, menuItemIndex, Menu.NONE,
					R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (this.ringtoneEnabled) {
			// The ringtone entry also needs telephony; notification and alarm entries do not.
			if (hasTelephony()) {
				menu.add(RECEIVER_RINGTONE_ID, menuItemIndex, Menu.NONE,
						R.string.audio_context_menu_ringtone);
			}
		}
		if (this.notificationEnabled) {
			menu.add(RECEIVER_NOTIFICATION_ID, menuItemIndex, Menu.NONE,
					R.string.audio_context_menu_notification_sound);
		}
		if (this.alarmEnabled) {
			menu.add(RECEIVER_ALARM_ID, menuItemIndex, Menu.NONE,
					R.string.audio_context_menu_alarm_sound);
		}
		if (this.shareEnabled) {
			menu.add(RECEIVER_SHARE_ID, menuItemIndex, Menu.NONE,
					R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The item id holds the track index; -1 means the entry did not come from this playlist,
		// so the base class handles it.
		final int index = menuItem.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(menuItem);
		}
		final int groupId = menuItem.getGroupId();
		boolean sendAnalyticsEvent = false;
		switch (groupId) {
			case RECEIVER_RINGTONE_ID:
				if (this.ringtoneEnabled) {
					// Setting a sound first needs system-settings write access, then storage
					// permission; each step records the pending request so the next one can resume
					// it.
					if (canWriteSettings()) {
						checkStoragePermission(RECEIVER_RINGTONE_ID, index);
					} else {
						checkWriteSettingsPermission(RECEIVER_RINGTONE_ID, index);
					}
				}
				break;
			case RECEIVER_NOTIFICATION_ID:
				if (this.notificationEnabled) {
					if (canWriteSettings()) {
						checkStoragePermission(RECEIVER_NOTIFICATION_ID, index);
					} else {
						checkWriteSettingsPermission(RECEIVER_NOTIFICATION_ID, index);
					}
				}
				break;
			case RECEIVER_ALARM_ID:
				if (this.alarmEnabled) {
					if (canWriteSettings()) {
						checkStoragePermission(RECEIVER_ALARM_ID, index);
					} else {
						checkWriteSettingsPermission(RECEIVER_ALARM_ID, index);
					}
				}
				break;
			case RECEIVER_SHARE_ID:
				if (this.shareEnabled) {
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String listeningTo = this.describeTrack(audioItem);
							if (listeningTo.length() == 0) {
								String source = AppLabels.getLabel(this, this.sourceId);
								listeningTo = this.getString(R.string.listening_to, source);
							}
							Intent intentAction = new Intent(Intent.ACTION_SEND);
							intentAction.setType("text/plain");
							intentAction.putExtra(Intent.EXTRA_TEXT, listeningTo);
							startActivity(intentAction);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case RECEIVER_TRACK_INFO_ID:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						pendingTrack = audioItem;
						this.showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case RECEIVER_TRACK_DOWNLOAD_AND_PLAY_ID: {
				// Only downloadable, non-live items can be downloaded and played.
				if (playlist == null) break;
				final AudioItem audioItem = playlist.getItem(index);
				if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLive()) break;

				// Each PendingIntent gets its own request code from RequestCodes.next, so the play
				// and load intents never match an existing PendingIntent and overwrite its extras.
				final int requestCode = RequestCodes.next();
				final Playlist list = playlist;
				String audioTitle = audioItem.title;
				final Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY",
						null, this, AudioService.class);
				playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
				playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
				if (list != null) {
					playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", list.id);
				}
				playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
						Audioplayer_1592590857_884c49e7c4_PlaylistManager.getActionPrefix());
				if (audioTitle != null && !audioTitle.isEmpty()) {
					playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", audioTitle);
				}
				// A load intent for this activity's playlist file is wrapped as a PendingIntent
				// and carried inside the play intent.
				final Intent loadIntent = Audioplayer_1592590857_884c49e7c4_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
				final PendingIntent pendingLoad = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
				playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", pendingLoad);
				final PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, playIntent, 0);
				if (pendingPlay != null) {
					// A bound cache service is called directly; otherwise the same download is
					// requested through a DOWNLOAD intent with autoplay on and the play
					// PendingIntent attached.
					if (this.audioCacheService != null) {
						this.audioCacheService.enqueueDownload(audioItem.uri, false, true, pendingPlay);
					} else {
						final Intent load = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
								null, this.getApplicationContext(), AudioCacheService.class);
						load.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
						load.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
						load.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingPlay);
						this.startService(load);
					}
					sendAnalyticsEvent = true;
				} else {
					Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case RECEIVER_TRACK_CACHE_ID: {
				if (playlist == null) break;

				final AudioItem audioItem = playlist.getItem(index);
				if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLive()) break;

				// Caching without playing: the direct call when bound, otherwise a DOWNLOAD intent
				// with autoplay off.
				if (audioCacheService != null) {
					audioCacheService.download(audioItem.uri);
				} else {
					final Intent queue = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
							null, this.getApplicationContext(), AudioCacheService.class);
					queue.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
					queue.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
					this.startService(queue);
				}
				break;
			}
			case RECEIVER_TRACK_CACHE_CANCEL_ID: {
				// Cancelling has no intent fallback, so it needs the bound cache service.
				if (playlist == null || audioCacheService == null) break;

				final AudioItem audioItem = playlist.getItem(index);
				if (audioItem == null) break;

				audioCacheService.cancelDownload(audioItem.uri);
				break;
			}
			// Both play entries start the track through playTrack and count as a play for
			// analytics.
			case RECEIVER_TRACK_PLAY_ID:
				playTrack(index);
				sendAnalyticsEvent = true;
				break;
			case RECEIVER_TRACK_PLAY_CACHE_ID:
				playTrack(index);
				sendAnalyticsEvent = true;
				break;
			case RECEIVER_TRACK_PAUSE_ID:
				// Pause and stop act only when this list is the service's list and the chosen row
				// is its current track.
				if (audioService != null && playlist != null &&
						this.playlist.isSamePlaylist(audioService.getPlaylist()) &&
					    this.playlist.isCurrentIndex(index)) {
	                audioService.startPosition = 0;
	                audioService.setKeepPosition(false);
					final Intent pause = new Intent(audioService.getPauseAction(),
		                    null, this, audioService.getClass());
		            startService(pause);
		        }
				break;
			case RECEIVER_TRACK_STOP_ID:
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
					    this.playlist.isCurrentIndex(index)) {
		        	audioService.startPosition = 0;
	                audioService.setKeepPosition(false);
					final Intent stop = new Intent(audioService.getStopAction(),
		                    null, this, audioService.getClass());
		            startService(stop);
		        }
				break;
			case RECEIVER_TRACK_CACHE_RETRY_ID:
			    // Retry resets the cached progress to 0; for the current track it also seeks to 0.
			    // The adapter is refreshed whenever something was reset.
			    if (audioService != null && playlist != null) {
				    boolean needRefresh = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
						    playlist.isCurrentIndex(index)) {
	                    audioService.startPosition = 0;
	                    audioService.setKeepPosition(false);
	                    audioService.seekTo(0);
						if (audioCacheService != null) {
				            audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						needRefresh = true;
					} else {
						if (audioCacheService != null) {
				            audioCacheService.setProgress(playlist.getUri(index), 0);
							needRefresh = true;
						}
					}
					if (needRefresh) {
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
		        }
				break;
			case RECEIVER_TRACK_CACHE_DELETE_ID: {
				if (playlist == null) break;

				final AudioItem audioItem = playlist.getItem(index);
				if (audioItem == null) break;

				// Deleting falls back to a DELETE intent when the cache service is not bound.
				if (audioCacheService != null) {
					audioCacheService.deleteCached(audioItem.uri);
				} else {
					Intent queue = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
					queue.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
					startService(queue);
				}
				break;
			}
			default:
				return super.onContextItemSelected(menuItem);
		}
		// Only play-type actions are logged, with the same event arguments as the row click.
		if (sendAnalyticsEvent) {
			Audioplayer_1592590857_884c49e7c4.getEventName();
			this.getActivityTitleForAnalytics();
			Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_884c49e7c4");
		}
		// Every recognised group reports the item as handled, even when a guard inside it skipped
		// the action.
		return true;
	}

    /**
     * Storage permission granted means the sound is set at once and the pending state cleared; if
     * a rationale is due, a dialog asks first; otherwise the system prompt is shown with the
     * ringtone type as its request code.
     */
    private void checkStoragePermission(int ringtoneType, int index) {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = index;

        int result = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            switch (ringtoneType) {
                case RECEIVER_RINGTONE_ID:
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case RECEIVER_NOTIFICATION_ID:
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case RECEIVER_ALARM_ID:
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The ringtone type is passed as request code to continue afterwards.
                            ActivityCompat.requestPermissions(Audioplayer_1592590857_884c49e7c4.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingRingtoneType);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            // Cannot set ringtone. Reset state and leave.
                            pendingRingtoneType = -1;
                            pendingItemIndex = -1;
                            break;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cannot set ringtone. Reset state and leave.
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                }
            });
        } else {
            // The ringtone type is passed as request code to continue afterwards.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ringtoneType);
        }
    }

    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        // The same listener serves both buttons and tells them apart by the which argument, while
        // cancelling the dialog goes to the separate cancel listener.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the ringtone, notification and alarm group ids, and the index
        // comes from pendingItemIndex; the pending state is reset after every result, including
        // codes passed to the base class.
        switch (requestCode) {
            case RECEIVER_RINGTONE_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case RECEIVER_NOTIFICATION_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case RECEIVER_ALARM_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Without settings write access the user is asked first and then sent to the system screen;
     * onActivityResult continues with the storage check once access is granted.
     */
    private void checkWriteSettingsPermission(int ringtoneType, int index) {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = index;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Open the system screen for granting the write settings permission.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The settings screen is opened for this application's package name given
                        // as a package URI.
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(intent, REQUEST_SYSTEM_SETTINGS_WRITE_PERMISSION_REQUEST_CODE);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // Cannot set ringtone. Reset state and leave.
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cannot set ringtone. Reset state and leave.
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        });
    }

    private boolean canWriteSettings() {
        // Before Android M no special grant is needed to write system settings, so the check
        // always passes there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) : true;
    }

	///////////////////////////////////////////////
	// Dialog
	///////////////////////////////////////////////

	private void onTrackInfoLoaded(final AudioItem audioItem, final LoadResult loadResult) {
		// The task and pending track are cleared on the calling thread, while every dialog and
		// field update for display is posted to uiHandler.
		this.metadataTask = null;
		this.pendingTrack = null;
		if (this.uiHandler != null) {
			this.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					Audioplayer_1592590857_884c49e7c4.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
					// The result is compared by reference with LoadResult.empty(), so only that
					// exact instance or null counts as no stream information.
					if (loadResult != null && loadResult != LoadResult.empty()) {
						String newLine = System.getProperty("line.separator");
						String status;
						// Example: item title "A" and song title "B" give "A", two line
						// separators, then "B"; an empty song title leaves just "A".
						if (loadResult.getSongTitle().length() > 0) {
							Audioplayer_1592590857_884c49e7c4.this.trackInfoTitle = audioItem.title + newLine + newLine +
									loadResult.getSongTitle();
						} else {
							Audioplayer_1592590857_884c49e7c4.this.trackInfoTitle = audioItem.title;
						}
						// A non-zero status selects the online text; listener counts and bitrate
						// follow, each on its own line.
						if (loadResult.status != 0) {
							status = Audioplayer_1592590857_884c49e7c4.this.getString(R.string.metadata_status_online);
						} else {
							status = Audioplayer_1592590857_884c49e7c4.this.getString(R.string.metadata_status_offline);
						}
						status += newLine + Audioplayer_1592590857_884c49e7c4.this.getString(
								R.string.metadata_current_listeners,
								loadResult.currentListeners,
								loadResult.uniqueListeners);
						status += newLine + Audioplayer_1592590857_884c49e7c4.this.getString(
								R.string.metadata_peak_listeners,
								loadResult.peakListeners);
						status += newLine + Audioplayer_1592590857_884c49e7c4.this.getString(
								R.string.metadata_max_listeners,
								loadResult.maxListeners);
						status += newLine + Audioplayer_1592590857_884c49e7c4.this.getString(
								R.string.metadata_bitrate,
								loadResult.bitrate);
						Audioplayer_1592590857_884c49e7c4.this.trackInfoShoutcast = status;
					} else {
						Audioplayer_1592590857_884c49e7c4.this.trackInfoTitle = audioItem.title;
						Audioplayer_1592590857_884c49e7c4.this.trackInfoShoutcast = "";
					}
					// Artist, album and year are always blanked here, so those sections are hidden
					// in the info dialog.
					Audioplayer_1592590857_884c49e7c4.this.trackInfoArtist = "";
					Audioplayer_1592590857_884c49e7c4.this.trackInfoAlbum = "";
					Audioplayer_1592590857_884c49e7c4.this.trackInfoYear = "";
					Audioplayer_1592590857_884c49e7c4.this.trackInfoDescription = audioItem.description;
					Audioplayer_1592590857_884c49e7c4.this.trackInfoScrollY = 0;
					Audioplayer_1592590857_884c49e7c4.this.showingTrackInfo = true;
					// showDialog calls onPrepareDialog, which fills the views from the fields set
					// just above.
					Audioplayer_1592590857_884c49e7c4.this.showDialog(DIALOG_TRACK_INFO);
					Audioplayer_1592590857_884c49e7c4.this.isNewBadHtml(audioItem.uri);
				}
			});
		}
	}

	private boolean isNewBadHtml(String url) {
		// True for a non-null URL that differs from lastBadHtml; a null URL returns false.
		return url != null && !url.equals(lastBadHtml);
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The inflated view is kept in trackInfoView; OK and cancel both clear
            // showingTrackInfo so it is not reopened after recreation.
            case DIALOG_TRACK_INFO: {
                // must pass null as parent view because it's going into dialog layout
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Audioplayer_1592590857_884c49e7c4.this.showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            } break;
            case DIALOG_GETTING_TRACK_INFO: {
                // Cancelling while a fetch runs cancels the task and removes the dialog so it is
                // not reused; with no task running, only the cancel itself takes effect.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
                            Audioplayer_1592590857_884c49e7c4.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
            } break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each of the five sections has a heading, a separator line and a text view; a
            // non-empty value shows all three, an empty one hides all three.
            if (this.showingTrackInfo) {
                if (this.trackInfoView != null) {
                    TextView title = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
	                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
		                    title.setText(this.trackInfoTitle);
	                    } else {
		                    title.setText(getString(R.string.track_has_no_title));
	                    }
                    }
                    View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading),
                            artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null &&
                            this.trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(this.trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = this.trackInfoView.findViewById(R.id.album_heading),
                            albumLine = this.trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null &&
                            this.trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(this.trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = this.trackInfoView.findViewById(R.id.year_heading),
                            yearLine = this.trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null &&
                            this.trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(this.trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading),
                            shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null &&
                            this.trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(this.trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading),
                            descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null &&
                            this.trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(this.trackInfoDescription);
                            description.setVisibility(View.VISIBLE);
                            // The scroll restore is posted so it runs after layout, when the
                            // scroll view knows its content height.
                            final ScrollView scroll = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
		                        scroll.post(new Runnable() {
			                        @Override
			                        public void run() {
				                        scroll.scrollTo(0, trackInfoScrollY);
			                        }
		                        });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live items are fetched with StreamInfoTask2 unless their URL equals lastBadHtml,
            // which yields the empty result at once; asset items use AssetInfoTask, and other
            // items use StreamInfoTask.
            final AudioItem audioItem = this.pendingTrack;
            if (audioItem != null) {
                if (audioItem.type.isLive()) {
                    if (isNewBadHtml(audioItem.uri)) {
                        this.pendingTrack = audioItem;
                        final StreamInfoTask2.ResultListener loadTrackInfo = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(final LoadResult loadResult) {
                                Audioplayer_1592590857_884c49e7c4.this.onTrackInfoLoaded(audioItem, loadResult);
                            }
                        };
                        final StreamInfoTask2 infoTask = new StreamInfoTask2(loadTrackInfo);
                        this.metadataTask = infoTask;
                        infoTask.execute(new String[]{audioItem.uri});
                    } else {
                        onTrackInfoLoaded(audioItem, LoadResult.empty());
                    }
                } else {
                    this.pendingTrack = audioItem;
                    final StreamInfoTask2.ResultListener loadTrackInfo = new StreamInfoTask2.ResultListener() {
                        @Override
                        public void onResult(final LoadResult loadResult) {
                            Audioplayer_1592590857_884c49e7c4.this.onTrackInfoLoaded(audioItem, loadResult);
                        }
                    };
                    if (audioItem.isAsset()) {
                        final AssetInfoTask infoTask = new AssetInfoTask(loadTrackInfo);
                        this.metadataTask = infoTask;
                        try {
                            String path = audioItem.uri;
                            String audioFolder = this.playlist != null ? this.playlist.folder : null;
                            // Example: folder "music" and URI "a.mp3" open the asset
                            // "music/a.mp3"; without a folder the URI is used as the asset path.
                            if (audioFolder != null && !"".equals(audioFolder))
                                path = audioFolder + "/" + path;
                            infoTask.execute(new AssetFileDescriptor[]{this.getAssets().
                                    openFd(path)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending state is cleared and the
                            // progress dialog is replaced by an error toast.
                            e.printStackTrace();
                            this.metadataTask = null;
                            this.pendingTrack = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new Runnable() {
									@Override
									public void run() {
										Audioplayer_1592590857_884c49e7c4.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
										Toast.makeText(Audioplayer_1592590857_884c49e7c4.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
									}
								});
                            }
                        }
                    } else {
                        final StreamInfoTask infoTask = new StreamInfoTask(loadTrackInfo);
                        this.metadataTask = infoTask;
                        infoTask.execute(new String[]{audioItem.uri});
                    }
                }
            } else {
                // With no pending track, for example after its fetch was cleared, only a toast is
                // posted.
                if (this.uiHandler != null) {
                    this.uiHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Audioplayer_1592590857_884c49e7c4.this, R.string.no_track_info_for_current_track, Toast.LENGTH_LONG).show();
						}
					});
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the settings screen continues the ringtone flow with the storage check
        // when access was granted and a request is still pending; otherwise the pending state is
        // dropped.
        if (requestCode == REQUEST_SYSTEM_SETTINGS_WRITE_PERMISSION_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                    checkStoragePermission(pendingRingtoneType, pendingItemIndex);
                }
            } else {
                // No permission to set the ringtone: reset state and leave.
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    ///////////////////////////////////////////////
    // Ringtone helpers
    ///////////////////////////////////////////////
    
    private boolean hasTelephony() {
        // A missing telephony manager is treated as having telephony; only a phone type of NONE
        // counts as no telephony.
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid item, not live, and
     * telephony for the ringtone type; only then does SetRingtoneService receive the item, folder
     * and type.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
	                audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent ringtone = new Intent(this, SetRingtoneService.class);
                        ringtone.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", audioItem);
                        ringtone.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ringtone.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ringtone);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Callers pass only the three RingtoneManager types shown here, so the exception marks any
     * other value as a programming error.
     */
    private String getTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Returns whether the external storage is mounted.
     */
    private static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts; read-only and other states return false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    ///////////////////////////////////////////////
    // Service stuff
    ///////////////////////////////////////////////

    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On connection the UI is refreshed, a paused state on this list starts the blink, the
            // lists are reconciled and pending autoplay runs, and finally the mode indicators are
            // updated.
            final ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            refreshPlaybackUi();

	        if (audioService != null && isPlayingCurrentPlaylist()) {
		        AudioService.PlaybackState serviceState = audioService.getState();
		        if (serviceState == AudioService.PlaybackState.Paused) {
			        if (blinkTimer != null) {
				        blinkTimer.start();
			        }
		        }
	        }

            if (playlist != null && audioService != null) {
                final Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSamePlaylist(serviceList)) {
                        // When the service already holds this playlist, its object is adopted so
                        // the screen and service share the same index and state.
                        playlist = serviceList;
	                    audioService.startPosition = 0;
	                    audioService.setKeepPosition(false);
	                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		                if (adapter != null) {
			                adapter.setPlaylist(serviceList);
		                }
	                }
                } else {
                    // An empty or missing service list is replaced by this screen's list.
                    audioService.setPlaylist(playlist);
	                audioService.startPosition = 0;
	                audioService.setKeepPosition(false);
                }

                // A requested index wins over autoplaying the first track; both flags are cleared
                // after use. Autoplay runs only when the service is stopped, or paused on a
                // different playlist.
                boolean currentPlaylistIsPlayingOrPaused = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() ||
                        (audioService.isPaused() && !currentPlaylistIsPlayingOrPaused);
                if (autoPlayIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    ///////////////////////////////////////////////
    // Cache service stuff
    ///////////////////////////////////////////////

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			final ServiceBinder binder = (ServiceBinder) service;
			// Binding sets the cache service's current file and asks it to start loading this
			// activity's cache data file.
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_884c49e7c4_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			trackInfoLoader = null;
		}
	};

    private TrackInfoTask trackInfoLoader;

    ///////////////////////////////////////////////
    // Remember state
    ///////////////////////////////////////////////

    private String statusText;

    ///////////////////////////////////////////////
    // Animation timer
    ///////////////////////////////////////////////

    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Each tick flips the current-time label between visible and invisible; stopBlinkTimer
        // stops the timer and forces the label visible.
        @Override
        public void run() {
            if (Audioplayer_1592590857_884c49e7c4.this.timeCurrentView != null) {
                if (Audioplayer_1592590857_884c49e7c4.this.blinkState) {
                    Audioplayer_1592590857_884c49e7c4.this.timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    Audioplayer_1592590857_884c49e7c4.this.timeCurrentView.setVisibility(View.INVISIBLE);
                }
                Audioplayer_1592590857_884c49e7c4.this.blinkState = !Audioplayer_1592590857_884c49e7c4.this.blinkState;
            }
        }
    });
    private boolean blinkState = false;

    ///////////////////////////////////////////////
    // Seek bar stuff
    ///////////////////////////////////////////////

    private Runnable progressUpdater = new Runnable() {
        // Reschedules itself every 1000 ms only while the service is playing, so updates stop by
        // themselves on pause or stop.
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (Audioplayer_1592590857_884c49e7c4.this.seekBar != null) {
                final int seekPosition = audioService.getPosition();
                // A position of -1 means no position is available, so the label shows "0:00".
                if (seekPosition != -1) {
                    Audioplayer_1592590857_884c49e7c4.this.seekBar.setProgress(seekPosition);
                    Audioplayer_1592590857_884c49e7c4.this.setTimeCurrent(TimeFormatter.format(seekPosition));
                } else {
                    Audioplayer_1592590857_884c49e7c4.this.seekBar.setProgress(seekPosition);
                    Audioplayer_1592590857_884c49e7c4.this.setTimeCurrent("0:00");
                }
                if (audioService.isPlaying()) {
                    Audioplayer_1592590857_884c49e7c4.this.seekBar.postDelayed(this, 1000L);
                }
            }
        }
    };

    ///////////////////////////////////////////////
    // Broadcast receiver stuff
    ///////////////////////////////////////////////

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Broadcasts are ignored unless the service is playing this screen's playlist, so another
     * player's state never reaches these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The state extra must hold the name of a PlaybackState constant; valueOf throws
                // on an unknown name and on null.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing resets the bar and time to 0, shows pause and stops the blink;
                    // Playing refreshes everything; Paused shows play and blinks; Stopped resets
                    // the bar and time and clears the title.
                    case Preparing:
                        if (Audioplayer_1592590857_884c49e7c4.this.audioService != null) {
                            setTrackTitle(Audioplayer_1592590857_884c49e7c4.this.audioService.getNowPlayingText());
                        }
                        setPlayButtonState(true);
                        stopBlinkTimer();
                        if (Audioplayer_1592590857_884c49e7c4.this.seekBar != null) {
                            Audioplayer_1592590857_884c49e7c4.this.seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        setPlayButtonState(true);
                        stopBlinkTimer();
                        break;
                    case Paused:
                        setPlayButtonState(false);
                        if (Audioplayer_1592590857_884c49e7c4.this.blinkTimer != null) {
                            Audioplayer_1592590857_884c49e7c4.this.blinkTimer.start();
                        }
                        break;
                    case Stopped:
                        // The seek bar is looked up again because onStop sets the field to null.
                        if (Audioplayer_1592590857_884c49e7c4.this.seekBar == null) {
                            Audioplayer_1592590857_884c49e7c4.this.seekBar = (SeekBar) Audioplayer_1592590857_884c49e7c4.this.findViewById(R.id.seekbar);
                        }
                        if (Audioplayer_1592590857_884c49e7c4.this.seekBar != null) {
                            Audioplayer_1592590857_884c49e7c4.this.seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        setPlayButtonState(false);
                        stopBlinkTimer();
                        if (Audioplayer_1592590857_884c49e7c4.this.statusText != null &&
                                !Audioplayer_1592590857_884c49e7c4.this.statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
	            // Rows are rebound after any state change so per-track state indicators follow
	            // playback.
	            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
	            if (adapter != null) {
		            adapter.notifyDataSetChanged();
	            }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1592590857_884c49e7c4.this.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    Audioplayer_1592590857_884c49e7c4.this.seekBar.setProgress(seekPosition);
                    Audioplayer_1592590857_884c49e7c4.this.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track string.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (Audioplayer_1592590857_884c49e7c4.this.audioService != null &&
                        Audioplayer_1592590857_884c49e7c4.this.audioService.getState() == AudioService.PlaybackState.Stopped &&
                        Audioplayer_1592590857_884c49e7c4.this.statusText != null &&
                        !Audioplayer_1592590857_884c49e7c4.this.statusText.equals(getString(R.string.no_track))) {
                    // Set empty instead of overwriting last state
                    nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

    ///////////////////////////////////////////////
    // Playlist state management
    ///////////////////////////////////////////////

    private void requestPlaylistLoad(long timeToLiveMs) {
        // The maximum age in milliseconds is passed to the manager with the file name.
        final Intent intent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_884c49e7c4_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", timeToLiveMs);
        this.startService(intent);
    }

    /**
     * The current list is stored in the manager's static holder before the save is requested, so
     * the manager saves this exact object.
     */
    private void savePlaylistState() {
        final Intent intent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_884c49e7c4_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        final Playlist currentPlaylist = this.playlist;
        Audioplayer_1592590857_884c49e7c4_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        this.startService(intent);
    }

    ///////////////////////////////////////////////
    // Private functions
    ///////////////////////////////////////////////

    private void setPlayButtonState(boolean isPlaying) {
	    // The pause button shows only while playing this screen's playlist; playback of another
	    // list shows play here.
	    final boolean inPlayMode = isPlaying && this.isPlayingCurrentPlaylist();
	    if (this.playButton == null) {
		    this.playButton = (ImageButton) this.findViewById(R.id.play);
	    }
	    if (this.playButton != null) {
		    if (inPlayMode) {
			    this.playButton.setVisibility(View.GONE);
		    } else {
			    this.playButton.setVisibility(View.VISIBLE);
		    }
	    }
	    if (this.pauseButton == null) {
		    this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
	    }
	    if (this.pauseButton != null) {
		    if (inPlayMode) {
			    this.pauseButton.setVisibility(View.VISIBLE);
		    } else {
			    this.pauseButton.setVisibility(View.GONE);
		    }
	    }
	}

    /**
     * SHUFFLE keeps the current drawable and only switches to the primary tint; the other cases
     * reset the drawable and use the secondary tint.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode mode) {
        ImageButton indicatorImageButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (indicatorImageButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicatorImageButton.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorImageButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicatorImageButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicatorImageButton.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorImageButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK uses the single-repeat drawable; OFF and the default use the secondary tint, while
     * ONE_TRACK and ALL_TRACKS end with the primary tint.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode mode) {
        ImageView indicatorImageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (indicatorImageView != null) {
            switch (mode) {
                case OFF:
                    indicatorImageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorImageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicatorImageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicatorImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicatorImageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorImageView.setColorFilter(ThemeUtils.resolveColor(this,
                            R.attr.colorPrimary));
                    indicatorImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicatorImageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorImageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it leaves
     * startProgressWhenReady set for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Collapsing is skipped without a menu item, but the deferred start is always cancelled.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    ///////////////////////////////////////////////
    // Playback UI
    ///////////////////////////////////////////////

    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;

    /**
     * Everything depends on finding the seek bar: without it nothing is updated. Playing this list
     * enables the bar and fills times; any other case shows a disabled no-track state.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
	        if (audioService != null &&
			        this.isPlayingCurrentPlaylist()) {
		        this.seekBar.setEnabled(true);

		        if (audioService.hasTrack()) {
			        this.seekBar.setMax(audioService.getDuration());
			        // The title is fetched from the service only on first lookup or when the
			        // placeholder is showing, so an error message set by a broadcast is not
			        // overwritten.
			        if (this.trackTitleView == null || // lazy load
					        this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
				        this.setTrackTitle(audioService.getNowPlayingText());
			        }
			        int seekPosition = audioService.getPosition();
			        if (seekPosition != -1) {
				        this.seekBar.setProgress(seekPosition);
				        this.setTimeCurrent(TimeFormatter.format(seekPosition));
			        } else {
				        this.seekBar.setProgress(0);
				        this.setTimeCurrent("0:00");
			        }
			        int trackDuration = audioService.getDuration();
			        if (trackDuration != -1) {
				        this.setTimeTotal(TimeFormatter.format(trackDuration));
			        } else {
				        this.setTimeTotal("0:00");
			        }
			        // The progress updater is scheduled only while playing; it then reschedules
			        // itself.
			        if (audioService.isPlaying()) {
				        this.seekBar.postDelayed(this.progressUpdater, 1000L);
			        }
		        } else {
			        this.seekBar.setProgress(0);
		        }

		        // A new listener is installed on every refresh; only user drags seek, and only
		        // while this list is playing, though the time label follows the drag either way.
		        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			        @Override
			        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				        if (fromUser && audioService != null) {
					        if (Audioplayer_1592590857_884c49e7c4.this.isPlayingCurrentPlaylist()) {
						        audioService.seekTo(progress);
					        }
					        Audioplayer_1592590857_884c49e7c4.this.setTimeCurrent(TimeFormatter.format(progress));
				        }
			        }

			        @Override
			        public void onStartTrackingTouch(SeekBar seekBar) {
			        }

			        @Override
			        public void onStopTrackingTouch(SeekBar seekBar) {
			        }
		        });

		        this.setPlayButtonState(audioService.isPlaying());
	        } else {
		        this.seekBar.setEnabled(false);
		        this.seekBar.setProgress(0);
		        this.setPlayButtonState(false);
		        this.setTimeCurrent("0:00");
		        this.setTimeTotal("0:00");
		        this.setTrackTitle(getString(R.string.no_track));
		        this.stopBlinkTimer();
		        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
		        if (adapter != null) {
			        adapter.notifyDataSetChanged();
		        }
	        }
        }
    }

    private void setTimeTotal(String time) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.timeTotalView != null) {
            this.timeTotalView.setText(time);
        }
    }

    private void setTimeCurrent(String time) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the saved and restored title is
        // always the last one requested.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * The timer is stopped only once the time view has been found, because stopping also forces
     * that view visible.
     */
    private void stopBlinkTimer() {
        if (this.blinkTimer != null) {
            if (this.timeCurrentView != null) {
                this.blinkTimer.stop();
                this.timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Empty text shows nothing; the single Toast is created lazily with empty text and then
     * retexted.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * A Handler built without arguments uses the looper of the creating thread; activity fields
     * are initialised on the main thread, so posted work runs there.
     */
    private final Handler uiHandler = new Handler();

    ///////////////////////////////////////////////
    // Service control buttons
    ///////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Play hands this list to the service and starts its current index, or 0 without a list;
        // pause and stop only send the service's own actions.
        if (v == null) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
	            audioService.startPosition = 0;
	            Intent play = new Intent(this.audioService.getPlayAction(),
                        null, this, this.audioService.getClass());
                play.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", this.playlist != null ?
	                    this.playlist.getCurrentIndex() : 0);
                play.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                this.startService(play);
	            Audioplayer_1592590857_884c49e7c4.getEventName();
	            this.getActivityTitleForAnalytics();
	            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_884c49e7c4");
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                Intent pause = new Intent(this.audioService.getPauseAction(),
                        null, this, this.audioService.getClass());
                this.startService(pause);
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                Intent stop = new Intent(this.audioService.getStopAction(),
                        null, this, this.audioService.getClass());
                this.startService(stop);
            }
        } else if (id == R.id.prev) {
	        // When the service is on another list, previous and next only move this list's index
	        // and rebind rows without starting playback.
	        if (this.isPlayingCurrentPlaylist()) {
		        Intent prev = new Intent(this.audioService.getPreviousAction(),
				        null, this, this.audioService.getClass());
		        this.startService(prev);
	        } else if (this.playlist != null) {
		        this.playlist.previous();
		        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
		        if (adapter != null) {
			        adapter.notifyDataSetChanged();
		        }
	        } else {
		        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
        } else if (id == R.id.next) {
	        if (this.isPlayingCurrentPlaylist()) {
		        Intent next = new Intent(this.audioService.getNextAction(),
				        null, this, this.audioService.getClass());
		        this.startService(next);
	        } else if (this.playlist != null) {
		        this.playlist.next(Playlist.AdvanceReason.MANUAL);
		        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
		        if (adapter != null) {
			        adapter.notifyDataSetChanged();
		        }
            } else {
		        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
        } else if (id == R.id.indicator_shuffle) {
            // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE with a toast for each.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        this.getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each
            // step with a toast.
            switch (this.getRepeatMode()) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            this.getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            this.getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            this.getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    ///////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////

    private boolean serviceBound = false;
    /**
     * Set when a bind is requested and cleared on connection failure paths in onStop, preventing
     * duplicate binds in onStart.
     */
    private boolean serviceStarting = false;
    private boolean cacheBound;

    private AudioService audioService;
    private Playlist playlist;
    private AudioCacheService audioCacheService;

    /**
     * Example: title "T", album "A", year "Y" gives "T (A, Y)"; a stream then appends a space and
     * its URI; with no title only the URI is used. The result is always wrapped in the
     * listening_to string.
     */
    private String describeTrack(AudioItem audioItem) {
        String listeningTo = "";
        if (audioItem != null) {
            String name = audioItem.title;
            if (name != null && name.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                final String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    name += " (";
                    if (hasAlbum) {
                        name += album;
                        if (hasArtist) {
                            name += ", " + artist;
                        }
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else if (hasArtist) {
                        name += artist;
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else if (hasYear) {
                        name += year;
                    }
                    name += ")";
                }
                if (audioItem.isStream()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += audioItem.uri;
                }
                listeningTo = name;
            } else {
                String url = audioItem.uri;
                if (url != null && url.length() > 0) {
                    listeningTo = audioItem.uri;
                }
            }
        }
        return this.getString(R.string.listening_to, listeningTo);
    }

    // Whether the cached file with the given name exists on disk
    private boolean isCachedFileAvailable(String fileName) {
        // Requires a bound cache service and a non-empty name, and asks the service for the path
        // of the file before checking that it exists.
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    ///////////////////////////////////////////////
    // Cache state sync
    ///////////////////////////////////////////////

    // Brings the cache states of the playlist's tracks in line with the files on disk and the player state
    final class CacheSyncTask extends AsyncTask {
        /**
         * The activity field must be set before execute; doInBackground reads the activity's
         * playlist and services off the UI thread, while onPostExecute runs on it.
         */
        Audioplayer_1592590857_884c49e7c4 activity;

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // Rows are rebound only when something changed and the task was not cancelled.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Read once per run so all tracks in a pass see the same settings.
                boolean cacheEnabled = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // Outside the current playlist no track counts as current, because the
                    // comparison uses AudioItem.empty().
                    boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrentTrack = track.isSameTrack(currentItem);
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A cached flag whose file has gone, or with caching switched
                                // off, is cleared. A finished download whose file exists is
                                // marked cached, otherwise reset to NONE.
                                if (cacheItem.partial) {
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued downloads are requeued only while auto-download is on.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLive()) {
                                        activity.audioCacheService.download(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentPlaylist || !isCurrentTrack)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's state is then set from the service: STREAMING or
                            // PLAYING while playing, PAUSED when paused.
                            if (isCurrentPlaylist && isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        // Neither playing nor paused, for example stopped, leaves
                                        // the track's state untouched and does not mark a change.
                                        continue;
                                    }
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the cached flags are reconciled against
                    // the files on disk; playback states are not touched.
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            // The result is boxed to Boolean and cast back in onPostExecute.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
