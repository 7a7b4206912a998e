/*
 * Runs an audio playlist screen. It builds a playlist from resource arrays, or has a playlist
 * manager service load or expand one, and shows it in a RecyclerView. Play, pause, stop, seek and
 * skip requests go to a bound AudioService as start intents. State comes back as local broadcasts:
 * AudioServiceReceiver turns them into seek bar, time, title and play/pause updates, and
 * PlaylistManagerReceiver swaps in newly loaded or expanded playlists. A second binding to
 * AudioCacheService serves the download, cancel and delete entries of the context menu. onStart
 * binds both services and registers the receivers, and onStop undoes each step, so the two methods
 * must stay in step.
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

public class Audioplayer_1592590857_79fee49e2f
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean initialFlag = true;

    /**
     * Shared by all instances of this activity; isParentReachable passes it this activity and the
     * key "material" to decide whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Lower-cases the type label and appends a suffix, giving "audio_event".
     */
    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource rather than from code, so
        // changing the parent chain means editing that array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_79fee49e2f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Local in-process broadcast hub. The three receivers registered in onStart and unregistered
     * in onStop all go through this one instance.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Wires the controls and restores saved dialog and refresh state. It then builds the fixed
     * playlist synchronously, or, for an expandable playlist, asks the playlist manager to load a
     * saved copy. When the manager is already loading or expanding, it only restores the refresh
     * indicator and waits for the manager's broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_79fee49e2f_activity_title);

        // The music controls live in a ViewStub. Inflating it swaps the stub for the
        // music_controls layout, so later lookups of the play, seek and time views only work after
        // this block has run.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps whatever id its own layout gives it, instead of
            // taking the stub's id. onToolbarSwatchReady later finds the controls root by
            // R.id.music_controls.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) stub.setVisibility(View.GONE);
        }

        // The play and pause buttons are cached in fields, because updatePlayPauseVisibility
        // toggles them on every state change. The other buttons only need a click listener and
        // stay local.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // Every control forwards clicks to onClick, which dispatches on the view id. A missing
        // view in the layout just leaves that control without a listener.
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // recycler is used without a null check here and in many handlers below, so the audio_main
        // layout must contain R.id.recycler.
        recycler = (RecyclerView)findViewById(R.id.recycler);
        // Fixed size tells RecyclerView that adapter changes do not resize the list view itself,
        // so notifyDataSetChanged calls do not trigger a full relayout of the parent.
        recycler.setHasFixedSize(true);

        // Defaults to vertical orientation.
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        // True when track info was showing or being fetched before the activity was recreated.
        boolean pendingTrackInfo = false;
        // These keys must match the ones written in onSaveInstanceState exactly, including the
        // literal "LastBad7Html". A mismatch silently restores null or false.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A non-null item means a track info lookup was running when the activity was
            // destroyed. Keeping it lets the lookup start again from onPrepareDialog when the
            // progress dialog is shown again.
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                pendingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // Defaults to 0, so a bundle saved while the info dialog was closed restores the
            // dialog scrolled to the top.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            // These flags describe the refresh action menu item. They must survive recreation
            // because onCreateOptionsMenu runs later and replays a pending spinner from them.
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The requested autoplay track is only honoured on a fresh start. On recreation it is
            // forced to -1 so that rotating the screen does not restart playback.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // A first launch that did not come from the notification auto-plays track 0. This happens
        // once the playlist and service are both ready, in setupAdapter or onServiceConnected,
        // whichever comes last.
        autoPlayPending = (savedInstanceState == null && !fromNotification);

        // The manager's busy state is read from a static helper with this context. If it is busy,
        // any result will arrive later as a broadcast, so no new load is started here.
        if (!Audioplayer_1592590857_79fee49e2f_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(Audioplayer_1592590857_79fee49e2f.this,
                    R.array.Audioplayer_1592590857_79fee49e2f_track_types,
                    R.array.Audioplayer_1592590857_79fee49e2f_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The load is given a freshness limit of 24 * 60 * 60 * 1000 = 86,400,000 ms. The
                // limit drops to 0 when a track info dialog was showing or pending before
                // recreation.
                long maxAgeMs = (!showingTrackInfo && !pendingTrackInfo ? 24 * 60 * 60 * 1000 : 0);
                requestPlaylistLoad(maxAgeMs);
            } else {
                // Non-expandable path: the playlist is built directly from four parallel resource
                // arrays (files, titles, descriptions, types). It uses the same id string as
                // expandPlaylist, so both paths produce playlists with one id.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audioplayer_1592590857_79fee49e2f/playlist_36";
                Playlist.PlaylistExpander trackBuilder = builder.addTracks(Audioplayer_1592590857_79fee49e2f.this,
                        R.array.Audioplayer_1592590857_79fee49e2f_track_files,
                        R.array.Audioplayer_1592590857_79fee49e2f_track_titles,
                        R.array.Audioplayer_1592590857_79fee49e2f_track_descriptions,
                        R.array.Audioplayer_1592590857_79fee49e2f_track_types);
                trackBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                // Modes come from getShuffleMode and getRepeatMode, where the stored preferences
                // take priority over any playlist value.
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = getRepeatMode();
                trackBuilder.creatorId = getClass().getName();
                playlist = trackBuilder.build();

                // setupAdapter may start autoplay right away if the audio service connected before
                // the playlist existed.
                setupAdapter();
            }
        } else {
            // On recreation these flags were already restored from the bundle. They are only
            // derived from the resources on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(Audioplayer_1592590857_79fee49e2f.this,
                        R.array.Audioplayer_1592590857_79fee49e2f_track_types,
                        R.array.Audioplayer_1592590857_79fee49e2f_track_files);
                needRefreshAction = playlistExpandable;
            }
            // startRefreshAnimation only records the request if the options menu has not been
            // built yet. onCreateOptionsMenu then starts the spinner once the refresh item exists.
            if (Audioplayer_1592590857_79fee49e2f_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys on this screen adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 asks applyColors to resolve colours from the toolbar theme. onToolbarSwatchReady
        // later reapplies them with the toolbar's own text and icon colour.
        applyColors(-1);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Fallback tints used until applyColors runs. primaryColor tints the main buttons, the title
     * and the times; secondaryColor tints the shuffle and repeat indicators while those modes are
     * off.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;

    /**
     * The sentinel -1 equals the int value of opaque white, so passing that colour also makes the
     * method read the theme instead. Secondary starts equal to primary and is only derived
     * separately when a toolbar overlay theme exists.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int overlayStyle = ThemeUtils.getThemeResId(Audioplayer_1592590857_79fee49e2f.this, R.attr.toolbar_theme);
            if (overlayStyle != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, overlayStyle));
            }
        } else {
            primaryColor = color;
        }

        // ThemeUtils derives the secondary tint from the already chosen primary, so primary must
        // be settled before this step.
        secondaryColor = primaryColor;
        int overlayStyle = ThemeUtils.getThemeResId(Audioplayer_1592590857_79fee49e2f.this,
                R.attr.toolbar_theme);
        if (overlayStyle != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, overlayStyle),
                    primaryColor);
        }

        // These locals shadow the button fields and re-query the views, so the tint also reaches
        // controls that were not cached yet.
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView)findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(primaryColor);
        }

        TextView currentTimeText = (TextView)findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(primaryColor);
        }

        ImageView prevButton = (ImageView)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextButton = (ImageView)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleButton = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeText = (TextView)findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(primaryColor);
        }
    }

    private int swatchColor;

    /**
     * Receives the toolbar swatch. A real swatch becomes the controls background; the text and
     * icon colour always goes through applyColors, which also retints the shuffle and repeat
     * indicators.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int toolbarTextIconColor) {
        // A swatch of -1 leaves the controls background unchanged, but the colours are still
        // reapplied from toolbarTextIconColor.
        if (swatch != -1) {
            swatchColor = swatch;

            // The cast requires the inflated controls root to be a LinearLayout carrying the
            // music_controls id. A different root type would throw ClassCastException here.
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(swatchColor);
            }
        }

        applyColors(toolbarTextIconColor);
    }

    /**
     * Registered in onStart for the ringtone service's success and error actions. It only inspects
     * the action, so no activity state changes on these broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles the playlist manager's results. A loaded or expanded playlist replaces the
     * activity's playlist and is pushed to the service. A missing saved copy triggers an expansion
     * from resources. An expansion error stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether to push to the service is decided before playlist is replaced, because
                // the check compares the service's playlist with the old playlist. After the swap
                // it would compare against the new object.
                boolean syncAudioService = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist)));
                // Modes are captured first and copied onto the incoming playlist, so a reload does
                // not undo the user's shuffle or repeat choice.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1592590857_79fee49e2f_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // setPlaylistAndSync copies the service's current index and player state into
                    // the new playlist before the adapter is rebuilt from it.
                    setPlaylistAndSync(playlist);
                    setupAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    savePlaylist();
                    // Pushes the playlist again even when setPlaylistAndSync returned early. That
                    // happens when the service's playlist matched the old playlist but not the new
                    // one.
                    if (syncAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updatePlaybackUi();
                    // If the service is paused on this playlist, the elapsed-time text starts
                    // blinking again.
                    if (audioService != null && isPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved copy was usable, so the playlist is rebuilt from resources. The result
                // arrives later as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as PLAYLIST_LOADED, but with no savePlaylist call: expandPlaylist
                // already asked the manager to save after expanding. The spinner stops whether or
                // not a playlist came back.
                boolean syncAudioService = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1592590857_79fee49e2f_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistAndSync(playlist);
                    setupAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (syncAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Enum.valueOf throws IllegalArgumentException for a status name that
                // PlaylistStatus does not define. Only an expansion failure affects the UI.
                String statusAsString = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusAsString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusAsString);
                    switch(status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        case ERROR_SAVING:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Turns the service's state, position, text and error broadcasts into UI updates. It acts only
     * while the service holds this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When the service is working on another playlist, none of its broadcasts apply to
            // this screen, including position updates.
            if (!isPlaylistPlaying()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String stateAsString = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // valueOf throws NullPointerException if the STATE extra is missing, and
                // IllegalArgumentException for an unknown name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateAsString);
                switch(state) {
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseVisibility(true);
                        stopCurrentTimeBlink();
                        break;
                    // Stopped resets the seek bar and times. The seek bar is looked up again
                    // because onStop clears the cached reference.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseVisibility(false);
                        stopCurrentTimeBlink();
                        // A stopped player blanks the title, but the "no track" text stays so the
                        // empty state remains visible.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setStatusText("");
                        }
                        break;
                    // While preparing, the pause button is already shown and the title switches to
                    // the service's now-playing text, so the user sees which track is loading.
                    case Preparing:
                        if (audioService != null) {
                            setStatusText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseVisibility(true);
                        stopCurrentTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Paused hides the pause button and blinks the elapsed time. The blinking is
                    // stopped again by Playing, Stopped or Preparing.
                    case Paused:
                        updatePlayPauseVisibility(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows show per-track playback state, so any state change redraws the whole list.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while seekBar is null, that is after onStop and
                // before updatePlaybackUi fetches it again.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty text shows "no track". A real text is blanked when the player is
                // stopped and the title is not already "no track", which keeps the stopped screen
                // empty.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setStatusText(nowPlayingText);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // The service's error message replaces the title. A missing message leaves the
                // current title in place.
                String error = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (error != null) {
                    setStatusText(error);
                }
            }
        }
    }

    /**
     * Each receiver field is non-null exactly while its receiver is registered. onStart creates
     * and registers it, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * The content view of the track info dialog. onCreateDialog creates it and onPrepareDialog
     * fills it; it also supplies the scroll offset that onSaveInstanceState saves.
     */
    private View trackInfoView;
    /**
     * The text shown in the track info dialog. loadTrackInfo or the TrackInfoCallback fill it in,
     * onPrepareDialog reads it, and the instance state bundle carries it across recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The track whose info is being fetched. It is set by the track info menu entry and cleared
     * when the result arrives, when the lookup is cancelled, or in onDestroy.
     */
    AudioItem pendingItem;
    /**
     * The running info lookup. It is cancelled by the progress dialog's cancel listener and by
     * onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * isNewStatus treats a live stream URI equal to this value as already seen. Stream info is
     * then not fetched again, and an empty result is shown straight away.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog is open. The OK and cancel listeners clear it, so a
     * recreated activity only restores the dialog state when it was still open.
     */
    boolean showingTrackInfo;

    private boolean playlistExpandable;
    private boolean autoPlayPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance just before a configuration change and cleared
     * in onPause.
     */
    private boolean configChanging;

    /**
     * Binds the audio and cache services and registers the three broadcast receivers, each at most
     * once. Then it refreshes the controls with whatever service reference is currently held.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested blocks a second bind while the first connection callback is still pending.
        // onStop resets both flags after unbinding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The START action and player type 0 travel with the bind intent. BIND_AUTO_CREATE
            // creates the service if it is not running.
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null,
                    Audioplayer_1592590857_79fee49e2f.this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // cacheBound takes bindService's return value, so a failed bind is retried on the next
        // onStart.
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // The same intent filter must list every action AudioServiceReceiver branches on; an
        // action missing here never reaches the receiver.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // This uses the previous service reference, if any. onServiceConnected calls
        // updatePlaybackUi again once the binding completes.
        updatePlaybackUi();
    }

    /**
     * Runs when the activity returns from the stopped state, and only for expandable playlists.
     * The manager's last status decides whether to expand again or to reload the saved copy.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_79fee49e2f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // The saved file is accepted if it is at most 1 * 24 * 60 * 60 * 1000 = 86,400,000
                // ms old.
                requestPlaylistLoad(1 * 24 * 60 * 60 * 1000);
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

    /**
     * The list scroll position and playlist state are written here, on every pause, so
     * restoreListScroll finds them on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Off the UI thread, brings the cache service's records in line with the files on disk and
     * with the service's current track. onPostExecute redraws the list when any record changed.
     * The activity field must be set before execute, because doInBackground reads it without a
     * check.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
        Audioplayer_1592590857_79fee49e2f activity;

        @Override
        protected Boolean doInBackground(Object[] params) {
            boolean madeChanges = false;

            // Needs both a playlist and a bound cache service. When the audio service is missing,
            // only the file checks in the second loop run.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean keepCached = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When the service plays another playlist, currentItem is an empty item, so no
                    // row counts as the current track.
                    boolean isPlaylistPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = isPlaylistPlaying
                            ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    for (int i = 0; i < size; ++i) {
                        if (isCancelled()) { break; }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentTrack = item.isSameTrack(currentItem);
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A partially cached entry loses its flag when caching is turned
                                // off or its file no longer exists.
                                if (cacheItem.partial) {
                                    if (!keepCached || !isCachedFile(activity, cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        madeChanges = true;
                                    }
                                } else {
                                    // A fully downloaded entry keeps its flag only while caching
                                    // is on and the file exists; otherwise it returns to NONE.
                                    // Both outcomes count as a change.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (keepCached && isCachedFile(activity, cacheItem.fileName)) {
                                            activity.audioCacheService.setFlag(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                        madeChanges = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued downloadable non-live tracks start
                                // downloading. Rows marked PLAYING or STREAMING that are no longer
                                // the service's current track become STOPPED.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) {
                                    if (!isPlaylistPlaying || !isCurrentTrack) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        madeChanges = true;
                                    }
                                }
                            }
                            // The current track's cache state mirrors the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused. Any other service state
                            // leaves the record untouched.
                            if (isPlaylistPlaying && isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    madeChanges = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    madeChanges = true;
                                }
                            }
                        }
                    }
                } else {
                    int size = activity.playlist.size();
                    for (int i = 0; i < size; ++i) {
                        if (isCancelled()) { break; }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    if (!keepCached || !isCachedFile(activity, cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        madeChanges = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = keepCached && isCachedFile(activity, cacheItem.fileName);
                                        if (fileExists) {
                                            activity.audioCacheService.setFlag(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                        madeChanges = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return madeChanges;
        }

        /**
         * A cancelled task does not touch the list, even if records were changed before it was
         * cancelled.
         */
        @Override
        protected void onPostExecute(Boolean madeChanges) {
            if (!isCancelled()) {
                if (madeChanges && activity.recycler != null) {
                    RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private CacheSyncTask cacheSyncTask;

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache sync, unbinds both services, unregisters all receivers and drops cached
     * views, reversing onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1592590857_79fee49e2f_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            // Clearing bindRequested along with serviceBound lets the next onStart bind again. The
            // audioService reference itself is kept until onDestroy.
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            // The cache service reference is dropped at once, so context menu actions fall back to
            // starting AudioCacheService with intents until it is bound again.
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // With trackTitleView null, the next updatePlaybackUi refreshes the title from the
        // service, and setStatusText looks the view up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancels an info lookup still in flight, so its callback does not try to show a dialog on
        // a destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Called only for configuration changes, before the activity is destroyed. onPause clears the
     * flag again on the next pause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The track info scroll offset is only read from the
     * live view while the dialog is showing; otherwise the previously stored offset is kept.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    /**
     * recycler and layoutManager are protected, so subclasses in the package can reach the list;
     * layoutManager also drives the scroll save and restore.
     */
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager; // Defaults to vertical orientation.
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * replays it, and stopRefreshAnimation clears it.
     */
    private boolean startProgressPending;

    /**
     * onCreateOptionsMenu keeps the refresh item only when this is true. It is set for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * The playlist shown in the list. onServiceConnected may replace it with the service's own
     * instance when both describe the same playlist, so index changes made by the service show up
     * here.
     */
    private Playlist playlist;
    /**
     * Passed to AppLabels.getLabel to build the fallback share text when no track text is
     * available.
     */
    int defaultArtId = -1;
    /**
     * Ringtone kind (1 ringtone, 2 notification, 3 alarm) and track index waiting on a permission
     * step; -1 means nothing is pending.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;

    private PlayerType playerType = PlayerType.STREAM;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private MetadataTask trackInfoLoader;
    private String statusText;
    private Toast toast = null;

    /**
     * serviceBound is true between onServiceConnected and onStop or a disconnect. bindRequested
     * also covers the wait before the first callback.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * These gate the ringtone, notification, alarm and share context menu entries.
     * onContextItemSelected checks the same flags again before acting.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = false;

    /**
     * When true the share action is pinned to the toolbar with an icon; when false it is removed
     * from the options menu.
     */
    private boolean statusShareFlag = false;
    private boolean blinkState = false;
    /**
     * Created on the thread that builds the activity. Runnables posted to it, such as the dialog
     * work in loadTrackInfo, run on that thread.
     */
    private final Handler handler = new Handler();

    private int rotation = -1;
    /**
     * Index of a track to start once the playlist and service are both ready; -1 means none. It is
     * cleared after the first attempt whether or not playback started.
     */
    private int autoPlayIndex = -1;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Adopts the service: refreshes the controls, gives the service this playlist if it has
        // none, or adopts the service's instance when both describe the same playlist. Then it
        // performs any pending autoplay and refreshes the shuffle and repeat icons.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to AudioService, cast the IBinder and get
            // AudioService instance.
            ServiceBinder binder = (ServiceBinder)service;
            // The binder holds the service through a reference whose get() result can be null,
            // which the checks below allow for.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            updatePlaybackUi();
            boolean isPlaylistPlaying = false;
            if (audioService != null) {
                Playlist servicePlaylist = null;
                isPlaylistPlaying = isPlaylistPlaying();
                if (isPlaylistPlaying) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
                if (playlist != null && audioService != null) {
                    servicePlaylist = audioService.getPlaylist();
                    // An empty or missing service playlist is replaced outright, starting from
                    // position 0 without resuming a kept position.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                    } else {
                        // For the same playlist, the service's instance wins, so the list shows
                        // the index and state the service is actually using.
                        if (playlist.isSamePlaylist(servicePlaylist)) {
                            playlist = servicePlaylist;
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            PlaylistAdapter adapter = (PlaylistAdapter)recycler.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    }
                    isPlaylistPlaying = isPlaylistPlaying();
                    // Autoplay only starts when nothing of this playlist is active. Example:
                    // service paused on this playlist gives isPlaylistPlaying true and canAutoPlay
                    // false; service paused on another playlist gives canAutoPlay true.
                    boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isPlaylistPlaying);
                    // An explicit track index takes priority over the default start at track 0.
                    // Both requests are cleared after one attempt.
                    if (autoPlayIndex >= 0) {
                        if (canAutoPlay) {
                            playTrack(autoPlayIndex);
                        }
                        autoPlayIndex = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        if (canAutoPlay) {
                            playTrack(0);
                        }
                        autoPlayPending = false;
                    }
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        // Only the bound flag is cleared; the stale audioService reference stays until the next
        // connection replaces it.
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to AudioCacheService, cast the IBinder and get
            // AudioCacheService instance
            ServiceBinder binder = (ServiceBinder) service;
            // The cache index is then loaded from the per-activity cache file named here.
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_79fee49e2f_cache.dat");
        }

        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // Losing the cache service also drops the metadata loader.
            trackInfoLoader = null;
        }
    };

    /**
     * Each tick flips the elapsed-time view between visible and invisible. stopCurrentTimeBlink
     * stops the timer and leaves the view visible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                if (blinkState) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkState = !blinkState;
            }
        }
    });

    private boolean cacheBound;

    /**
     * While the service plays, it reschedules itself every 1000 ms and stops once playback stops.
     * A position of -1 resets the time text to 0:00; ProgressBar clamps the -1 progress to its
     * minimum.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Hands newPlaylist to the service, carrying over the service's current index and player
     * state. Both call sites assign the playlist field first, so playlist is newPlaylist here; the
     * index sync runs only when the service holds a different object for the same logical
     * playlist. A different logical playlist leaves the service untouched.
     */
    private void setPlaylistAndSync(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // Reached only when the service already has a playlist. A null service playlist
                // skips to setPlaylist below.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's own index is trusted when it points at the service's
                    // current item. Otherwise the item is searched in newPlaylist by identity,
                    // then by URI. The index is then used in newPlaylist as is.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or outside newPlaylist leaves its current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the player state lets rows drawn from newPlaylist show the same playing
                // or paused state the service reports.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the resource arrays. It seeds
     * the manager with an empty playlist carrying the id and modes, and asks it to save the
     * result. The outcome returns as PLAYLIST_EXPANDED or ERROR, and the spinner runs meanwhile.
     */
    private void expandPlaylist() {
        Intent managerIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1592590857_79fee49e2f_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1592590857_79fee49e2f/playlist_36";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.creatorId = getClass().getName();

        // The manager reads this static slot; the intent carries only resource ids and the file
        // name, so the seed must be set before the service starts.
        Audioplayer_1592590857_79fee49e2f_PlaylistManager.setCurrentPlaylist(builder.build());

        managerIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_79fee49e2f_track_files);
        managerIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_79fee49e2f_track_titles);
        managerIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_79fee49e2f_track_descriptions);
        managerIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_79fee49e2f_track_types);
        managerIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_79fee49e2f_playlist.json");
        // With this flag the manager saves after expanding, so the EXPANDED handler does not call
        // savePlaylist itself.
        managerIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(managerIntent);

        startRefreshAnimation();
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, so click and context menu
     * listeners stay attached. It restores the saved scroll position, then runs the same one-time
     * autoplay check as onServiceConnected, whichever of the two finishes last.
     */
    private void setupAdapter() {
        if (recycler == null) return;
        // The adapter receives this activity as context, click listener and context menu listener.
        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1592590857_79fee49e2f));
        } else {
            PlaylistAdapter existingAdapter = (PlaylistAdapter)recycler.getAdapter();
            if (existingAdapter != null) {
                existingAdapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        // Autoplay needs both a playlist and a bound service; without a service the pending flags
        // stay set for onServiceConnected.
        if (playlist != null && audioService != null) {
            boolean isPlaylistPlaying = false;
            if (autoPlayIndex >= 0) {
                isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistPlaying)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistPlaying)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored. Each play request
     * logs an analytics event.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;
        playTrack(position);
        analyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio",
                "Play", "Audioplayer_1592590857_79fee49e2f");
    }

    /**
     * Moves the playlist cursor even when no service is bound. Playback needs an item at that
     * adapter position and a service reference: the playlist goes to the service, then a play
     * intent with TRACK_INDEX is started.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // Look up the selected track ...
        PlaylistAdapter adapter = (PlaylistAdapter)recycler.getAdapter();
        // The track is taken from the adapter, which shares its playlist with this activity after
        // setupAdapter.
        AudioItem audioItem = adapter != null ? adapter.getItem(position) : null;

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Audioplayer_1592590857_79fee49e2f.this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
            startService(intent);

            trackTitleView = null;

            // Without a live binding the same play intent is used to bind, so onServiceConnected
            // refreshes the controls once connected.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * The preferences file holding REPEAT_MODE and PLAYLIST_MODE, separate from the per-activity
     * preferences used for the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532." +
                "AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service, the playlist and the icon, persists it, then shows an
     * optional toast. An empty or null message shows nothing.
     */
    private void setRepeatModeAndNotify(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        // Persist...
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so getRepeatMode reads the new value straight after
                // this call.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies a shuffle mode to the local playlist, then to the service's playlist, then updates
     * the icon and preferences. Choosing SEQUENTIAL only changes the mode fields; no reorder
     * happens here.
     */
    private void setShuffleModeAndNotify(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        boolean wasShuffled = false;
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    wasShuffled = servicePlaylist.hasSameOrder(playlist);
                }
                // The service's playlist is shuffled only if hasSameOrder says it does not already
                // match the local order, so it is not reshuffled when the two already agree.
                if (!wasShuffled) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        // Persist...
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * The stored preference comes first. Because loadRepeatMode falls back to OFF when the key is
     * absent, the playlist, service and OFF fallbacks here apply only when it returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
            // name. Only mode.name() values are written under this key.
            return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Reads the activity's own preferences file and scrolls to the saved first row; with no saved
     * value it goes to row 0.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first completely visible row; with none, for example on an empty list, it saves 0.
     * It also saves the playlist's player state and current index, and playerState must be
     * non-null for name().
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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

    /**
     * True whenever the service holds this playlist, even while paused or stopped. Most UI paths
     * use it to decide whether service state applies to this screen.
     */
    private boolean isPlaylistPlaying() {
        boolean playing = false;
        if (audioService != null && playlist != null) {
            playing = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return playing;
    }

    /**
     * Builds the options menu: the share item is pinned or removed, and the refresh item is kept
     * and remembered only for expandable playlists. The shared menu items are handed to the base
     * class.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (statusShareFlag) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem must be captured before a pending spinner request can be replayed,
        // because startRefreshAnimation needs the item.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the radio entries in the shuffle and repeat submenus to match the current effective
     * modes each time the menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                // Any shuffle mode other than SEQUENTIAL checks the shuffle-on entry.
                MenuItem modeItem = submenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        break;
                }
                MenuItem modeItem = submenu.findItem(id);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu. Shuffle entries leave handled false, so the base class also sees
     * them after the mode changes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        } else if (id == R.id.refresh) {
            saveListState();
            expandPlaylist();
            analyticsEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_79fee49e2f");
            handled = true;
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatModeAndNotify(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatModeAndNotify(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatModeAndNotify(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.share) {
            String shareText = "";
            // Without a service track, the share text describes the playlist's current item. With
            // one, it uses the now-playing text, skipping the "no track" placeholder, and appends
            // the URI for streams.
            if (audioService == null || !audioService.hasTrack()) {
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = describeItem(playlist.getCurrentItem());
                }
            } else {
                String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    shareText = getString(R.string.listening_to, title);
                }
                AudioItem serviceAudioItem = audioService.getCurrentItem();
                if (serviceAudioItem != null && serviceAudioItem.isStream()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += serviceAudioItem.uri;
                }
            }
            // When no text could be built, the share text falls back to the label looked up for
            // defaultArtId.
            if (shareText.length() == 0) {
                shareText = getString(R.string.listening_to,
                        AppLabels.getLabel(this, defaultArtId));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(intent);
            handled = true;
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleModeAndNotify(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleModeAndNotify(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null,
                        Audioplayer_1592590857_79fee49e2f.this, audioService.getClass()));
            }
            handled = true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Adds per-row entries: track info (group 6), ringtone (1), notification (2), alarm (3) and
     * share (4), each enabled separately. The item id carries the row position, which
     * onContextItemSelected reads back as the track index.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, Menu.NONE,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtones are only offered on devices that report a phone radio.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, Menu.NONE,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, position, Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, position, Menu.NONE,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the group id and uses the item id as the track index. An item id of -1 or an
     * unknown group goes to the base class; every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch (groupId) {
            case 1: // Ringtone
            case 2: // Notification sound
            case 3: // Alarm sound
            {
                // Group 1 maps to the ringtone flag, group 2 to the notification flag and group 3
                // to the alarm flag.
                boolean enabled = groupId == 1 ? ringtoneMenuEnabled
                        : (groupId == 2 ? notificationMenuEnabled : alarmMenuEnabled);
                if (enabled) {
                    // Permissions are handled in order: write-settings first, then storage. The
                    // settings route resumes in onActivityResult, which then calls
                    // ensureStorageThenSetSound.
                    if (canWriteSettings()) {
                        ensureStorageThenSetSound(groupId, index);
                    } else {
                        ensureWriteSettingsThenSetSound(groupId, index);
                    }
                }
                break;
            }
            case 4: // Share
                if (shareMenuEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String shareText = describeItem(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        AppLabels.getLabel(this, defaultArtId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6: // Track info
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        // Setting pendingItem before showDialog matters: onPrepareDialog for the
                        // progress dialog reads it to start the lookup.
                        pendingItem = audioItem;
                        showDialog(DIALOG_STREAM_INFO);
                    }
                }
                break;
            case 11:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        // Two separate request codes keep the playback PendingIntent and the
                        // playlist load PendingIntent distinct; PendingIntents with equal intents
                        // and the same code would be shared.
                        int cacheRequestCode = RequestCodes.next();
                        Playlist playlist = this.playlist;
                        String title = audioItem.title;
                        Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null,
                                Audioplayer_1592590857_79fee49e2f.this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", playlist.id);
                        }
                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1592590857_79fee49e2f_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                        }
                        Intent playlistLoadIntent = Audioplayer_1592590857_79fee49e2f_PlaylistManager
                                .createLoadIntent(
                                this, "Audioplayer_1592590857_79fee49e2f_playlist.json");
                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes
                                        .next(), playlistLoadIntent, 0));
                        // The cache service fires this PLAY intent after the download finishes. If
                        // the cache service is not bound, the same request goes as a DOWNLOAD
                        // intent with AUTOPLAY set.
                        PendingIntent sentIntent = PendingIntent.getService(this, cacheRequestCode, intent, 0);
                        if (sentIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, sentIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", sentIntent);
                                startService(cacheIntent);
                            }
                            analyticsEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_79fee49e2f");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                if (this.playlist != null && audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
                playTrack(index);
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_79fee49e2f");
                break;
            case 15:
                playTrack(index);
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_79fee49e2f");
                break;
            case 16:
                // Pause and stop only act when the row is the current track of the playlist the
                // service holds.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                Audioplayer_1592590857_79fee49e2f.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                Audioplayer_1592590857_79fee49e2f.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean updatedUI = false;
                    // For the current track, restarting also seeks the player to 0. For any other
                    // row only the stored cache progress is reset, which needs a bound cache
                    // service.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        updatedUI = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            updatedUI = true;
                        }
                    }
                    if (updatedUI) {
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Stores the pending request, then checks the storage permission. The ringtone type (1 to 3)
     * doubles as the permission request code, so onRequestPermissionsResult can map the answer
     * back. If permission is already granted, the sound is set at once.
     */
    private void ensureStorageThenSetSound(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored field, not the argument, because this listener
                                // runs later.
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_79fee49e2f.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Declining clears the pending request, so nothing is set later.
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                };

                showPermissionDialog(getString(R.string.file_save_permission_request), onClickListener, cancelListener);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);

                // Continues in onRequestPermissionsResult, below...
            }
        } else {
            // RingtoneManager types are chosen per request: 1 ringtone, 2 notification, 3 alarm.
            // Other values only clear the pending fields.
            switch(ringtoneType) {
                case 1:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument. Dismissing
     * the dialog goes to the cancel listener instead.
     */
    private void showPermissionDialog(String message,
                                             DialogInterface.OnClickListener onClickListener,
                                             DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(cancelListener);
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Request codes 1 to 3 are the ringtone types from ensureStorageThenSetSound. The pending
     * fields are cleared for every request code, including those passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Explains the write-settings need, then opens the system screen for this package with request
     * code 50. onActivityResult continues from there.
     */
    private void ensureWriteSettingsThenSetSound(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }

            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        };

        showPermissionDialog(getString(R.string.write_settings_permission_request), onClickListener, cancelListener);
    }

    /**
     * Before API 23 (M), writing system settings needs no runtime grant, so the result is true.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Turns a stream metadata result into track info text and replaces the progress dialog with
     * the track info dialog. The work is posted to the handler, so dialog calls run on the
     * handler's thread whichever thread delivers the result.
     */
    private void loadTrackInfo(final AudioItem audioItem, final LoadResult loadResult) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_STREAM_INFO);
                    // A null or empty result shows only the item title and hides the stream
                    // section.
                    if (loadResult != null && loadResult != LoadResult.empty()) {
                        String newLine = System.getProperty("line.separator");
                        String songTitle = loadResult.getSongTitle();
                        boolean hasSongTitle = false;
                        if (songTitle.length() > 0) {
                            hasSongTitle = true;
                        }
                        if (hasSongTitle) {
                            // Example: item title "Radio" and song "Tune" give "Radio", two line
                            // separators, then "Tune".
                            trackInfoTitle = audioItem.title + newLine + newLine + songTitle;
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        // Any non-zero status counts as online. The four listener counts and the
                        // bitrate are joined one per line below it.
                        String onlineStatus = loadResult.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
                        String currentListeners = getString(R.string.metadata_current_listeners, loadResult.currentListeners, loadResult.uniqueListeners);
                        String peakListeners = getString(R.string.metadata_peak_listeners, loadResult.peakListeners);
                        String maxListeners = getString(R.string.metadata_max_listeners, loadResult.maxListeners);
                        String bitRate = getString(R.string.metadata_bitrate, loadResult.bitrate);
                        trackInfoShoutcast = onlineStatus + newLine
                                + currentListeners + newLine
                                + peakListeners + newLine
                                + maxListeners + newLine
                                + bitRate;
                    } else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewStatus(audioItem.uri);
                }
            });
        }
    }

    /**
     * False for a null URI or one equal to lastBadHtml; true otherwise.
     */
    private boolean isNewStatus(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_STREAM_INFO = 3;

    /**
     * Builds the track info dialog and the indeterminate progress dialog shown while info is
     * fetched. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog either way clears the flag, so a later recreation
                        // does not reopen it.
                        showingTrackInfo = false;
                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_STREAM_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling only acts while a lookup is running. removeDialog discards the dialog
                // so the next showDialog builds it fresh.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_STREAM_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For the info dialog, fills the title and shows each of the artist, album, year, stream and
     * description sections only when its text is non-empty. For the progress dialog, it starts the
     * lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Filling is skipped once the dialog was dismissed or before the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistBar = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, rule and text are shown or hidden together. A null or
                // empty value hides all three.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistBar != null) {
                        artistBar.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistBar != null) {
                        artistBar.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumBar = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumBar != null) {
                        albumBar.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumBar != null) {
                        albumBar.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearBar = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearBar != null) {
                        yearBar.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearBar != null) {
                        yearBar.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastBar = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastBar != null) {
                        shoutcastBar.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastBar != null) {
                        shoutcastBar.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionBar = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionBar != null) {
                        descriptionBar.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The saved scroll offset is reapplied after layout via post, and only
                        // when a description is shown.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionBar != null) {
                        descriptionBar.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_STREAM_INFO) {
            // Live streams are queried with StreamInfoTask2 unless the URI was already seen. Other
            // tracks read tags through AssetInfoTask for packaged assets or StreamInfoTask
            // otherwise.
            if (pendingItem != null) {
                final AudioItem audioItem = pendingItem;
                if (audioItem.type.isLive()) {
                    if (isNewStatus(audioItem.uri)) {
                        pendingItem = audioItem;
                        StreamInfoTask2.ResultListener resultListener = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                loadTrackInfo(audioItem, result);
                            }
                        };
                        StreamInfoTask2 streamInfoTask = new StreamInfoTask2(resultListener);
                        infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                    } else {
                        // A seen URI skips the fetch and shows the dialog with only the title and
                        // description.
                        loadTrackInfo(audioItem, LoadResult.empty());
                    }
                } else {
                    pendingItem = audioItem;
                    // The callback fills the info fields, treating a null info as no artist, album
                    // or year, then swaps the progress dialog for the track info dialog.
                    TrackInfoCallback callback = new TrackInfoCallback() {
                        @Override
                        public void onTrackInfo(TrackInfo info) {
                            String artist = (info != null) ? info.artist : null;
                            String album = (info != null) ? info.album : null;
                            String year = (info != null) ? info.year : null;
                            infoTask = null;
                            pendingItem = null;
                            trackInfoTitle = audioItem.title;
                            trackInfoArtist = artist;
                            trackInfoAlbum = album;
                            trackInfoYear = year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = audioItem.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            removeDialog(DIALOG_STREAM_INFO);
                            showDialog(DIALOG_TRACK_INFO);
                        }
                    };
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        infoTask = assetInfoTask;
                        try {
                            String subPath = audioItem.uri;
                            // A non-empty playlist folder prefixes the asset path; example: folder
                            // "music" and URI "a.mp3" open "music/a.mp3".
                            if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
                                subPath = playlist.folder + "/" + subPath;
                            }
                            // If openFd throws IOException, the empty-result path is posted
                            // instead, so the progress dialog is still replaced.
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(subPath)});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadTrackInfo(audioItem, LoadResult.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                    }
                }
            } else if (handler != null) {
                // With nothing to look up, the progress dialog is removed on a later pass of the
                // handler rather than while it is being prepared.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_STREAM_INFO);
                    }
                });
            }
        }
    }

    /**
     * Request code 50 is the write-settings screen opened by ensureWriteSettingsThenSetSound. Once
     * granted, the flow continues with the storage step; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    ensureStorageThenSetSound(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Assumes telephony when the phone service is missing, and reports none only when the phone
     * type is PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        boolean result = true;
        // Consult the phone service..
        TelephonyManager tmgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tmgr != null) {
            if (tmgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid index and a non-live track,
     * plus telephony for ringtones, with a toast for each failure. It then passes the item, folder
     * and type to SetRingtoneService.
     */
    private void setAsSound(int index, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The folder goes along with the item, so the service can resolve
                    // folder-relative paths.
                    Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                    ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", audioItem);
                    ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(ringtoneIntent);
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts.
     */
    private String getSoundTypeName(int type) {
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        // Any other type throws; callers only pass the three constants above.
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    private static boolean isStorageMounted() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * Null or empty paths count as not cached, and so does any path while no cache service is
     * bound. Otherwise the cache service turns the name into a full path and the file must exist.
     */
    private static boolean isCachedFile(Audioplayer_1592590857_79fee49e2f activity, String path) {
        boolean isCachedFile = false;
        if (activity.audioCacheService != null) {
            if (path != null && path.length() > 0) {
                File cachedFile = new File(activity.audioCacheService.getFilePath(path));
                isCachedFile = cachedFile.exists();
            }
        }
        return isCachedFile;
    }

    /**
     * Builds share text: the title plus any of artist, album and year in parentheses, plus the URI
     * for streams. Without a title it uses the URI alone. The result is wrapped in the
     * listening_to format.
     */
    private String describeItem(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = false, hasAlbum = false, hasYear = false;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                // At least one of artist, album or year is present...
                if (hasArtist || hasAlbum || hasYear) {
                    // Example: title "Song", artist "A" and album "B" give "Song (A, B)". Missing
                    // parts are left out with their commas.
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            title += album;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                title += year;
                            }
                        }
                    }
                    title += ")";
                }
                text = title;
                if (audioItem.isStream()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += audioItem.uri;
                }
            } else {
                // With no title, a non-empty URI is the whole text, and streams do not get the URI
                // twice.
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Handles the control buttons. Prev and next go to the service when it holds this playlist;
     * otherwise they only move the local cursor. Shuffle toggles, and repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        int id = v.getId();
        if (id == R.id.play) {
            // Play hands this playlist to the service first, so the TRACK_INDEX in the intent
            // refers to it.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        Audioplayer_1592590857_79fee49e2f.this, audioService.getClass());
                // The index is the playlist's current index, or 0 when there is no playlist.
                int position = 0;
                if (playlist != null) {
                    position = playlist.getCurrentIndex();
                }
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(intent);
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_79fee49e2f");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null,
                        Audioplayer_1592590857_79fee49e2f.this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null,
                        Audioplayer_1592590857_79fee49e2f.this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // isPlaylistPlaying is only true with a bound service, so audioService is non-null in
            // this branch.
            if (isPlaylistPlaying()) {
                startService(new Intent(audioService.getPreviousAction(), null,
                        Audioplayer_1592590857_79fee49e2f.this, audioService.getClass()));
            } else {
                // Without the service, only the highlighted row moves; nothing starts playing.
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlaylistPlaying()) {
                startService(new Intent(audioService.getNextAction(), null,
                        Audioplayer_1592590857_79fee49e2f.this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleModeAndNotify(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleModeAndNotify(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    setRepeatModeAndNotify(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatModeAndNotify(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatModeAndNotify(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it records the
     * request for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }
    }

    /**
     * The pending flag is cleared even without a menu item, so a stopped refresh is not replayed
     * later.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressPending = false;
    }

    /**
     * Redraws the seek bar, times, title and play/pause buttons from the service. When the service
     * does not hold this playlist, everything resets to the "no track" state.
     */
    private void updatePlaybackUi() {
        // The seek bar is looked up again on every call because onStop clears the cached
        // reference.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlaylistPlaying()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseVisibility(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setStatusText(getString(R.string.no_track));
                stopCurrentTimeBlink();
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is refreshed from the service only when the view was dropped, no
                    // text is set, or it still shows "no track", so an error message already
                    // showing stays visible.
                    if (trackTitleView == null
                            || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // Starts the 1000 ms progress ticks while playing; progressUpdater stops
                    // rescheduling itself once playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each call. User drags update the time text and only
                // seek the player while the service holds this playlist.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseVisibility(audioService.isPlaying());
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved file, accepting it only if it is no older than
     * maxAgeMillisecs. The answer arrives as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
     */
    private void requestPlaylistLoad(long maxAgeMillisecs) {
        Intent playlistLoadIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.action.LOAD", null,
                Audioplayer_1592590857_79fee49e2f.this, Audioplayer_1592590857_79fee49e2f_PlaylistManager.class);
        playlistLoadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_79fee49e2f_playlist.json");
        playlistLoadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(playlistLoadIntent);
    }

    /**
     * Saves the current playlist to the JSON file through the playlist manager service.
     */
    private void savePlaylist() {
        Intent playlistSaveIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.action.SAVE", null,
                Audioplayer_1592590857_79fee49e2f.this, Audioplayer_1592590857_79fee49e2f_PlaylistManager.class);
        playlistSaveIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_79fee49e2f_playlist.json");
        // The manager reads the playlist from its static slot, so it is published before the SAVE
        // intent starts.
        Audioplayer_1592590857_79fee49e2f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistSaveIntent);
    }

    /**
     * Shows exactly one of play and pause for each button found. Pause appears only when playing
     * is requested and the service holds this playlist.
     */
    private void updatePlayPauseVisibility(boolean playing) {
        playing = (playing && isPlaylistPlaying());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sequential shows the plain shuffle drawable with the secondary tint. SHUFFLE keeps the
     * current drawable and only switches to the primary tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK gets its own drawable. Both active modes use the primary tint, and OFF uses the
     * secondary tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this,  R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One Toast is reused, so quick repeated taps replace its text instead of queueing several
     * toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The view is looked up lazily and cached; calls before the controls exist are ignored.
     */
    private void setTotalTimeText(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    private void setCurrentTimeText(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    /**
     * The text is stored even when the view is missing, so onSaveInstanceState and the status
     * checks elsewhere still see it.
     */
    private void setStatusText(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Does nothing until the elapsed-time view has been cached. It then stops the blinker and
     * leaves the view visible.
     */
    private void stopCurrentTimeBlink() {
        if (blinker != null) {
            if (timeCurrentView != null) {
                blinker.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
