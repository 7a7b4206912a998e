/*
 * Shows an audio playlist in a RecyclerView with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService and track caching through a bound
 * AudioCacheService. The playlist is either built at once from resource arrays or, when it must be
 * expanded, requested from the playlist manager service, which answers with local broadcasts that
 * PlaylistManagerReceiver turns into a new playlist, adapter contents and mode icons. onStart
 * binds both services and registers three receivers, and onStop saves the playlist, unbinds and
 * unregisters them in matching pairs. Playback commands go to the service as intents through
 * startService, while AudioServiceReceiver and a one-second progressUpdater loop keep the seek
 * bar, times and title in step. Shuffle and repeat modes persist in shared preferences; a context
 * menu per track offers track info dialogs, sharing, cache actions and ringtone setting behind a
 * settings-then-storage permission chain.
 */
package com.ixlerel.dev423122.app794532;

import android.Manifest;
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

/**
 * The activity is its own button, list-item and context-menu listener, and passes itself three
 * times to PlaylistAdapter so that row taps reach onItemClick and long presses reach
 * onCreateContextMenu.
 */
public class Audioplayer_1592590857_af14576bde
        extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Request code for the system write-settings screen; onActivityResult matches it to continue
     * the pending ringtone action with the storage-permission step.
     */
    private static final int WRITE_SETTINGS_RESULT_CODE = 50;

    /**
     * Filled only from a toolbar swatch other than -1 and painted as the controls background;
     * until then it stays 0 and nothing reads it.
     */
    private int accentColor;

    /**
     * Created at the start of onCreate, so it already exists when onStart registers receivers and
     * onStop unregisters them through the same instance.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and cleared in onStop; while a task runs it reads this activity's playlist and
     * services from a background thread.
     */
    private CacheSyncTask cacheSyncTask;

    private static boolean initialized = true;
    /**
     * Static, so one checker serves every instance of this activity.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared checker for the "material" key rather than by this
        // instance.
        return parentChecker.isReachable(this, "material");
    }


    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a string-array resource, so the list can change without
        // code changes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isDetailActivity() {
        return false;
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_af14576bde_activity_title);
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
    protected String getActivityTypeForAnalytics() {
        // Same "Audio" category string that every Analytics.logEvent call in this class passes.
        return "Audio";
    }


    @Override
    protected void setContentView() {
        // The layout must provide the ids looked up later: the music_controls stub, recycler,
        // seekbar, time fields and contentAdLayout.
        setContentView(R.layout.audio_main);
    }


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Local broadcasts stay inside the app process; the service and playlist manager report
        // through the same instance.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_af14576bde_activity_title);

        // The transport-control layout is inflated into the stub at runtime; if the stub is
        // absent, every lookup below still runs and null-checks its result.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With no inflated id the stub's own id is kept off the inflated layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Play and pause are kept in fields because updatePlayPauseButtons swaps their visibility
        // later; the other buttons only need their listener, and onClick tells them apart by view
        // id.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // Previous, next, shuffle and repeat all route to onClick; a missing view simply gets no
        // listener.
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // Fixed size lets RecyclerView skip a full relayout when adapter data changes; the
        // LinearLayoutManager is kept in a field because saveScrollPosition and
        // restoreScrollPosition need it.
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        // Becomes true when the restored bundle shows the info dialog open or a lookup in
        // progress; it then drops the saved-playlist max age to 0 below.
        boolean haveTrackInfoState = false;

        // Each key read here must match the key written in onSaveInstanceState, or the value
        // silently restores as null, false or 0.
        if (state != null) {
            showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            haveTrackInfoState = showingTrackInfo;

            // URL of the last live stream whose metadata lookup failed; isNewHtml compares against
            // it so the failed lookup is not repeated after a re-create.
            lastBadHtml = state.getString("LastBad7Html");
            // A non-null item means the progress dialog was up; when the managed dialog is
            // re-shown, onPrepareDialog restarts the lookup for it.
            trackInfoItem = state.getParcelable("GettingTrackInfo");

            if (trackInfoItem != null) {
                haveTrackInfoState = true;
            }

            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            // Written only while the info dialog was visible, so the default 0 puts the
            // description back at its top.
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

            // Pushing the saved title to the view right away keeps the last now-playing text on
            // screen before the audio service reconnects.
            statusText = state.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // startProgressWhenReady carries a spinner request that arrived before the menu
            // existed; needRefresh decides whether onCreateOptionsMenu keeps the refresh item.
            startProgressWhenReady = state.getBoolean("StartProgressWhenActionReady");
            needRefresh = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }

        boolean startedFromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is read only on first creation; after a rotation it is forced to -1 so the
            // requested track does not start again. -1 means no auto-play.
            autoPlayTrack = state == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            startedFromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // A first launch that did not come from the notification should start track 0;
        // setupRecyclerAdapter or onServiceConnected, whichever has both playlist and service
        // first, acts on it.
        startPending = state == null && !startedFromNotification;

        // With a load or expansion already running, no second request is sent; its broadcast will
        // deliver the playlist. On a re-create the expandable flag and refresh flag keep their
        // restored values.
        if (Audioplayer_1592590857_af14576bde_PlaylistManager.isLoadingOrExpanding(this)) {
            if (state == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_af14576bde_track_types,
                        R.array.Audioplayer_1592590857_af14576bde_track_files);
                needRefresh = playlistExpandable;
            }

            // The spinner belongs to expansion only; a plain load from the saved file finishes
            // without it.
            if (Audioplayer_1592590857_af14576bde_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        else {
            // An expandable playlist is not built here; it is requested from the manager, and
            // PlaylistManagerReceiver installs it when PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
            // arrives.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_af14576bde_track_types,
                    R.array.Audioplayer_1592590857_af14576bde_track_files);
            if (playlistExpandable) {
                // Keeps the refresh menu item so the user can re-run expansion by hand.
                needRefresh = true;
                // reuse a saved playlist up to 24 hours old, unless track info is being restored
                loadPlaylist(!showingTrackInfo && !haveTrackInfoState ? 86400000L : 0L);
            }
            else {
                // A fixed playlist is assembled at once from the four parallel resource arrays and
                // the adapter is attached immediately; the id string matches the one used in
                // expandPlaylist.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_af14576bde/playlist_105";
                Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_af14576bde_track_files,
                        R.array.Audioplayer_1592590857_af14576bde_track_titles,
                        R.array.Audioplayer_1592590857_af14576bde_track_descriptions,
                        R.array.Audioplayer_1592590857_af14576bde_track_types);

                tracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                // The playlist field is still null here, so the mode getters use the stored
                // preference or their fixed defaults.
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.creatorId = getClass().getName();

                playlist = tracks.build();
                setupRecyclerAdapter();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Stays -1 when the window manager returns no display.
            displayRotation = display.getRotation();
        }

        // -1 asks applyToolbarColors to take the tint from the toolbar theme instead of from a
        // swatch.
        applyToolbarColors(-1);
    }


    /**
     * With resultColor -1 the tint comes from the toolbar theme's primary color, and if no toolbar
     * theme is set the current tintColor (its initial field value) is kept. Transport buttons,
     * title and times use the tint; shuffle and repeat start with the inactive color, and
     * updateShuffleIcon and updateRepeatIcon re-tint them when a mode is active.
     */
    private void applyToolbarColors(int resultColor) {
        if (resultColor == -1) {
            int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                tintColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeResId));
            }
        }
        else {
            tintColor = resultColor;
        }

        // set the default inactive color
        inactiveColor = tintColor;

        // then try to derive it from the toolbar theme
        int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        // The theme's secondary color is computed with tintColor as a fallback, so without a
        // toolbar theme both colors end up equal.
        if (toolbarThemeResId != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeResId), tintColor);
        }

        // play
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        // pause
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        // track title
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }

        // current time
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }

        // prev
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        // next
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        // shuffle indicator
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        // repeat indicator
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        // total time
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
    }


    /**
     * A swatch of -1 means none was found, so only the text and icon colors are re-applied and the
     * controls background is left unchanged.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int resultColor) {
        if (swatchColor != -1) {
            accentColor = swatchColor;
            final LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(accentColor);
            }
        }

        applyToolbarColors(resultColor);
    }


    private static String getEventName() {
        // "Audio" lowercases to "audio", so the result is always "audio_event".
        return "Audio".toLowerCase() + "_event";
    }


    @Override
    public void onStart() {
        super.onStart();

        // Re-read on every start so a preference change made elsewhere applies when the user comes
        // back.
        streamType = PodcastPreferences.getPlayerType(this);

        // bindPending blocks a second bind while the first connection callback has not arrived
        // yet; onStop clears both flags only after a completed bind. BIND_AUTO_CREATE creates the
        // service if it is not running.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // The flag takes bindService's return value, so a failed bind leaves it false and the next
        // onStart tries again.
        if (!cacheServiceBound) {
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // A null receiver field means not registered; onStop unregisters and nulls each one, so
        // registrations stay paired across repeated start and stop cycles.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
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

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Before the audio service connects, audioService is normally null here and the controls
        // show their idle state; onServiceConnected refreshes them again.
        updateSeekBar();
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expandable playlist may have changed while stopped: EXPANDED status triggers a
        // fresh expansion, SAVED reloads the saved copy if it is at most 24 hours old, and any
        // other status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_af14576bde_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
        // Saving on every pause lets restoreScrollPosition return to the same row when the adapter
        // is next set up.
        saveScrollPosition();
        // Set back to true by onRetainCustomNonConfigurationInstance during a configuration
        // change.
        resumedFromConfig = false;
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Retries the content ad in the same container once the base class signals a delayed load.
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }


    @Override
    public void onStop() {
        super.onStop();

        // A save is skipped while the manager is busy saving or expanding; an expansion started by
        // expandPlaylist already asks the manager to save its result.
        if (playlistExpandable) {
            if (!Audioplayer_1592590857_af14576bde_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            // cancel(true) interrupts the background pass; the loop also checks isCancelled before
            // each item.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        // The audioService reference itself is kept after unbinding and cleared only in onDestroy,
        // so later code may still see it non-null while serviceBound is false.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleared so the next updateSeekBar and setTrackTitle look the views up again; a null
        // trackTitleView also makes updateSeekBar refresh the title from the service.
        trackTitleView = null;
        seekBar = null;

        // Collapses the refresh action view and drops any deferred spinner request, so a restart
        // does not show a stale spinner.
        stopRefreshSpinner();
    }


    @Override
    public void onDestroy() {
        // Cancels an in-flight lookup and drops its item so no info dialog is started for this
        // destroyed instance.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the next pause belongs to a configuration change; the base return value is
        // passed through unchanged.
        resumedFromConfig = true;

        return super.onRetainCustomNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle state) {
        // Every key written here is read back in onCreate under the same name.
        super.onSaveInstanceState(state);

        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        state.putString("LastBad7Html", lastBadHtml);

        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is taken only while it is showing; otherwise the key is not
        // written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefresh);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }


    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }


    /**
     * Background pass that reconciles cache entries with the files on disk and with the service's
     * playback state for the current track. It returns true when any entry changed, and
     * onPostExecute then refreshes the list. The activity field must be assigned before execute,
     * because doInBackground dereferences it at once.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1592590857_af14576bde activity;


        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean result = false;
            // Needs both a playlist and a connected cache service; with either missing the result
            // stays false.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheUsable = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {

                    // When the service plays another playlist, an empty placeholder item is
                    // compared instead of the service's current item, and the isActive check below
                    // keeps the current-track branch from running.
                    boolean isActive = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = isActive ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameTrack(currentItem);

                            // does it have a cache entry?
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                                // first check the cache to see if the file is still around
                                if (cacheItem.partial) {
                                    if (!(cacheUsable && activity.isCacheFilePresent(cacheItem.fileName))) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        result = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheUsable && activity.isCacheFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;

                                // handle the queue
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                }
                                // a playing or streaming state only belongs to the current track
                                else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!isActive || !isCurrent)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }

                            // is this the current song?
                            if (isActive && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    // keep the state up to date
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                result = true;
                            }
                        }
                    }
                }
                else {
                    // Without an audio service only file presence is checked; queued downloads and
                    // stale PLAYING or STREAMING states are left for a pass that has the service.
                    int count = activity.playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;

                            // does it have a cache entry?
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                                // first check the cache to see if the file is still around
                                if (cacheItem.partial) {
                                    // The continue skips the refresh when the partial file is
                                    // still usable; only a cleared flag counts as a change.
                                    if (cacheUsable && activity.isCacheFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setFlag(uri, false);
                                }
                                else {
                                    // Entries that are neither partial nor DOWNLOADED need no file
                                    // check and are skipped.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheUsable && activity.isCacheFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return result;
        }


        @Override
        protected final void onPostExecute(final Boolean result) {
            // Refreshes only when the pass was not cancelled, something changed and the recycler
            // exists; notifyDataSetChanged rebinds every row.
            if (!isCancelled() && result && activity.recycler != null) {
                RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }


        @Override
        protected final void onCancelled() {

        }
    }


    /**
     * Hands the manager an empty template playlist with this screen's id and modes, then asks it,
     * through the EXPAND action, to fill it from the four resource arrays and save it to the JSON
     * file afterwards. The result comes back as PLAYLIST_EXPANDED, which PlaylistManagerReceiver
     * installs before stopping the spinner.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1592590857_af14576bde_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_af14576bde/playlist_105";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();

        // Must be set before startService, because the manager works on the current playlist it
        // holds.
        Audioplayer_1592590857_af14576bde_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_af14576bde_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",  R.array.Audioplayer_1592590857_af14576bde_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_af14576bde_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_af14576bde_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_af14576bde_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        // Stopped by PLAYLIST_EXPANDED, by an ERROR_EXPANDING status or by onStop; if the menu is
        // not built yet the request is deferred.
        startRefreshSpinner();
    }


    /**
     * The first call creates the adapter with this activity as its listeners; later calls only
     * swap the playlist so the list keeps its adapter. Auto-play then runs only when both the
     * playlist and the service exist, and an explicit AutoPlayTrack wins over the default start of
     * track 0.
     */
    private void setupRecyclerAdapter() {
        if (recycler == null) {
            return;
        }

        // specify an adapter
        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_af14576bde));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so playback starts when the service is stopped, or
                // when it is paused on a different playlist. Example: paused on this same
                // playlist, nothing restarts and the user's pause is kept.
                if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (startPending) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
                    playTrack(0);
                }
            }
            // Cleared once both parts exist, even if nothing was started, so the default start
            // happens at most once per launch.
            startPending = false;
        }
    }


    @Override
    public final void onItemClick(int position) {
        // A negative position such as RecyclerView.NO_POSITION from a row being removed is
        // ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_af14576bde");
    }


    /**
     * Marks the index current on the local playlist, gives the whole playlist to the service and
     * resets the start position so the track begins at 0, then sends the play action with
     * TRACK_INDEX. The adapter must already be set, because the item is fetched from it; nothing
     * is sent while the service or the item is null.
     */
    private void playTrack(int index) {

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(index);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1592590857_af14576bde.this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
            startService(intent);

            // Forces the next updateSeekBar to take the title from the service instead of keeping
            // the old text.
            trackTitleView = null;

            // Reached unbound only after onStop has unbound while the old service reference is
            // still held; binding with the same intent lets onServiceConnected refresh the UI.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }


    private SharedPreferences getPrefs() {
        // Shuffle and repeat modes live in this named file; the scroll position uses the
        // activity's own getPreferences file instead.
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }


    /**
     * Applies the mode to the service, the local playlist and the icon, then persists its enum
     * name with a synchronous commit. A null or empty message shows no toast, which is how the
     * menu path stays silent.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }


    /**
     * Switching to SHUFFLE reorders the local playlist, and the service's playlist is reshuffled
     * only when its order differs from the local one. When both fields hold the same object,
     * hasSameOrder is true after the first shuffle, so that object is not shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, final String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }


    /**
     * The stored preference wins. loadRepeatPref falls back to OFF whenever the preferences object
     * exists, so the playlist and service fallbacks apply only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatPref();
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


    /**
     * Same order as getRepeatMode; SEQUENTIAL is the stored default, so the later fallbacks apply
     * only without a preferences object.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShufflePref();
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


    /**
     * valueOf throws IllegalArgumentException for a stored string that is not a constant name;
     * setRepeatMode always stores repeatMode.name(), which is valid.
     */
    private Playlist.RepeatMode loadRepeatPref() {
        Playlist.RepeatMode result = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            result = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        return result;
    }


    /**
     * Reads the PLAYLIST_MODE key written by setShuffleMode, with the same valueOf rule.
     */
    private Playlist.ShuffleMode loadShufflePref() {
        Playlist.ShuffleMode result = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            result = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return result;
    }


    /**
     * Scrolls to the saved first fully visible row; with nothing saved, index 0 keeps the list at
     * its top.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }


    /**
     * RecyclerView.NO_POSITION, returned when no row is fully visible or the list is empty, is
     * stored as 0. The player state name and current track index are written to the same file and
     * committed in one call.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefeditor = prefs.edit();
                if (prefeditor != null) {
                    prefeditor.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        prefeditor.putString("playerState", playlist.playerState.name());
                        prefeditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    prefeditor.commit();
                }
            }
        }
    }


    /**
     * The share item is pinned to the toolbar when shareInMenu is set and removed otherwise. The
     * refresh item exists only for a playlist that needs refreshing, and its reference is kept so
     * the spinner can expand its action view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareInMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // An expansion started before the menu existed asked for the spinner then; it is
            // started now that the item exists.
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the current mode each time the menu opens:
        // SEQUENTIAL checks off, any other shuffle mode checks on.
        MenuItem parentItem = menu.findItem(R.id.shuffle_mode);
        if (parentItem != null) {
            SubMenu subMenu = parentItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int checkId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                MenuItem menuItem = subMenu.findItem(checkId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        parentItem = menu.findItem(R.id.repeat_mode);
        if (parentItem != null) {
            SubMenu subMenu = parentItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Unknown repeat modes fall back to checking the off entry.
                int checkId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem menuItem = subMenu.findItem(checkId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent share;

        boolean result = false;

        switch (item.getItemId()) {
            // Only shows a notice; no scrolling to the current track is done.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so setupRecyclerAdapter can restore it after
                // the refreshed playlist arrives.
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_af14576bde");
                result = true;
                break;

            case R.id.share:
                // Text priority: the service's now-playing text when it is real, plus the URI for
                // a stream; otherwise the local playlist's current track; otherwise a "listening
                // to" line with the app label for sourceId. Example: now playing "Song A" on a
                // stream gives the formatted "listening to Song A" followed by a space and the
                // stream URI.
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null
                            && nowPlayingText.length() > 0
                            && !nowPlayingText.equals(getString(R.string.no_track))) {

                        text = getString(R.string.listening_to, nowPlayingText);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += currentItem.uri;
                    }
                }
                else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        text = buildListeningText(playlist.getCurrentItem());
                    }
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppLabels.getLabel(this, Audioplayer_1592590857_af14576bde.this.sourceId));
                }

                share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(share);

                result = true;
                break;

            // Shuffle changes leave result false, so the base class also gets the item and returns
            // its own answer.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // Repeat changes need a playlist; without one the item falls through to the base
            // class.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            // Sends the service's own stop action; with no service the item still counts as
            // handled.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1592590857_af14576bde.this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;

            default:
                break;
        }

        // if we handled the event, then quit, otherwise keep processing
        return result || super.onOptionsItemSelected(item);
    }


    /**
     * Set in onServiceConnected from the binder, kept through onStop and cleared in onDestroy, so
     * every use null-checks it.
     */
    private AudioService audioService;


    private boolean isPlayingThisPlaylist() {
        // True only when the service's playlist is the same logical playlist as this screen's, not
        // just any playlist.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }


    /**
     * Each entry's group id names the action and its item id carries the row position, which
     * onContextItemSelected decodes. Entries appear only for a valid position: group 6 is track
     * info, 1 to 3 are ringtone, notification and alarm sounds, and 4 is share; the ringtone entry
     * also needs telephony.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track position, so -1 marks an entry that does not belong to a track.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        Intent sendIntent;
        switch (item.getGroupId()) {
            // Groups 1 to 3 need write-settings permission first and storage permission second;
            // the group number also serves as the permission request code, so the callbacks can
            // map it back to the sound type.
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, index);
                    }
                    else {
                        requestSettingsPermission(1, index);
                    }
                }
                break;

            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, index);
                    }
                    else {
                        requestSettingsPermission(2, index);
                    }
                }
                break;

            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, index);
                    }
                    else {
                        requestSettingsPermission(3, index);
                    }
                }
                break;

            case 4:
                if (shareAllowed) {
                    String text = "";
                    sendIntent = null;

                    // A track with no usable text falls back to the app-label sentence; a missing
                    // item or playlist shows an error and sends nothing.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            text = buildListeningText(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppLabels.getLabel(this, Audioplayer_1592590857_af14576bde.this.sourceId));
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // The item is stored before showDialog(3), because onPrepareDialog reads
                        // it to start the lookup.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Download-then-play: a PendingIntent to the service's PLAY action carries
                        // the index, playlist id, manager prefix and a second PendingIntent that
                        // reloads the saved playlist, so playback can start even after this screen
                        // is gone. Each PendingIntent gets its own RequestCodes.next() value
                        // because PendingIntents that differ only in extras would otherwise be
                        // treated as the same one.
                        if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                            final int requestCode = RequestCodes.next();
                            Playlist thisPlaylist = playlist;
                            String title = audioItem.title;

                            Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                            if (thisPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", thisPlaylist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_af14576bde_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1592590857_af14576bde_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_af14576bde_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playPendingIntent != null) {
                                if (audioCacheService != null) {
                                    // Autoplay and the play intent make playback start once the
                                    // download completes.
                                    audioCacheService.enqueueDownload(audioItem.uri, false, true, playPendingIntent);
                                }
                                else {
                                    // Without a bound cache service the same request goes out as a
                                    // DOWNLOAD intent with the autoplay extras.
                                    Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(intent);
                                }

                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_af14576bde");
                            }
                            else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Download without playback; live streams and non-downloadable items are
                        // skipped.
                        if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri);
                            }
                            else {
                                Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case 13:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Cancelling needs the bound cache service; there is no intent-based
                            // path.
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                }
                break;

            case 14:
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_af14576bde");
                break;

            case 15:
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_af14576bde");
                break;

            case 16:
                if (audioService != null && playlist != null) {
                    // Pause is sent only when this row is the current track of the playlist the
                    // service is playing; any other row is left alone.
                    boolean activeList = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (activeList) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        startService(new Intent(audioService.getPauseAction(), null, Audioplayer_1592590857_af14576bde.this, audioService.getClass()));
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null) {
                    // Same guard as pause: only the current track of the active playlist is
                    // stopped.
                    boolean activeList = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (activeList) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        startService(new Intent(audioService.getStopAction(), null, Audioplayer_1592590857_af14576bde.this, audioService.getClass()));
                    }
                }
                break;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean modified = false;
                    // For the current track the service seeks to 0 and the cached progress is
                    // cleared; for any other track only the cached progress is cleared. The list
                    // refreshes only when something changed.
                    boolean activeList = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (activeList) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        modified = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        modified = true;
                    }
                    if (modified) {
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Deletes the cached copy directly when bound, or through a DELETE intent
                        // to the cache service otherwise.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.uri);
                        }
                        else {
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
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
     * The pending sound action (1 to 3) and track index carried across the rationale dialog, the
     * settings screen and the permission callbacks; -1 means nothing is pending, and every outcome
     * resets both.
     */
    private int permissionRequest = -1;
    private int permissionTrack = -1;


    /**
     * With WRITE_EXTERNAL_STORAGE already granted the sound is set at once. Otherwise the system
     * request is made, through a rationale dialog when the platform asks for one, and
     * onRequestPermissionsResult finishes the action under the same request code.
     */
    private void requestStoragePermission(final int requestCode, final int index) {
        permissionRequest = requestCode;
        permissionTrack = index;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                switch (whichButton) {
                                    case (DialogInterface.BUTTON_POSITIVE):
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_af14576bde.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequest);
                                        break;

                                    case (DialogInterface.BUTTON_NEGATIVE):
                                    default:
                                        // Declining or any other button abandons the pending
                                        // action.
                                        permissionRequest = -1;
                                        permissionTrack = -1;
                                        break;
                                }
                            }
                        },

                        new DialogInterface.OnCancelListener() {
                            public final void onCancel(DialogInterface dialog) {
                                permissionRequest = -1;
                                permissionTrack = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }

        } else {
            // Codes outside 1 to 3 set nothing but still clear the pending state.
            switch (requestCode) {
                case 1:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            permissionRequest = -1;
            permissionTrack = -1;
        }
    }


    private void showConfirmDialog(String msg,
                                   DialogInterface.OnClickListener okCancelClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        // One listener serves both OK and Cancel and tells them apart by whichButton; backing out
        // calls onCancelListener instead.
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okCancelClickListener)
                .setNegativeButton(android.R.string.cancel, okCancelClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array, as for an interrupted request, counts as not
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(permissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(permissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(permissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Cleared for every request code, including those passed to the base class.
        permissionRequest = -1;
        permissionTrack = -1;
    }


    private void requestSettingsPermission(final int requestCode, final int index) {
        permissionRequest = requestCode;
        permissionTrack = index;

        String msg = getString(R.string.write_settings_permission_request);

        showConfirmDialog(msg,
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case (DialogInterface.BUTTON_POSITIVE): {
                                // Opens the system page where the user grants this package
                                // write-settings access; onActivityResult rechecks on return.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(intent, WRITE_SETTINGS_RESULT_CODE);
                                break;
                            }

                            case (DialogInterface.BUTTON_NEGATIVE):
                            default:
                                permissionRequest = -1;
                                permissionTrack = -1;
                                break;
                        }
                    }
                },

                new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dialog) {
                        permissionRequest = -1;
                        permissionTrack = -1;
                    }
                }
        );

    }


    private boolean canWriteSettings() {
        boolean result = true;

        // Below API 23 the permission is granted at install time, so the result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }

        return result;
    }


    /**
     * Finishes a live-stream lookup: clears the in-flight markers, then on the handler's thread,
     * the main thread that constructed the activity, replaces the progress dialog with the info
     * dialog filled from trackResult. A null or empty result leaves only the title and
     * description.
     */
    private void loadTrackInfo(final AudioItem item, final LoadResult trackResult) {
        infoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    applyTrackResult(item, trackResult);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }


    private boolean isNewHtml(String url) {
        // A null URL gives false. Example: after stream X failed, isNewHtml(X) is false, so its
        // lookup is skipped and the dialog opens with an empty result.
        return url != null && !url.equals(lastBadHtml);
    }


    /**
     * Dialog 2 inflates trackInfoView, which onPrepareDialog fills and onSaveInstanceState reads
     * for its scroll offset; closing it either way clears showingTrackInfo so a re-create does not
     * reopen it. Dialog 3 is the indeterminate progress shown while a lookup runs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Backing out cancels only a running lookup and removes the dialog so the
                        // next request builds a fresh one.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }


    /**
     * Dialog 2: fills the info view and hides every row whose value is empty. Dialog 3: starts the
     * lookup. Live streams use StreamInfoTask2, assets use AssetInfoTask, and any other track uses
     * StreamInfoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each optional section is shown only when its value is non-empty, with heading,
            // divider line and text toggled together.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // An empty or missing title shows the "no title" text instead of a blank
                        // row.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // restore the scroll position once the layout is done
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        // Returns right after scheduling the scroll restore; only the description
                        // section restores scrolling.
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == 3) {
            // The lookup kind depends on the item: live streams use StreamInfoTask2 unless their
            // URL already failed, assets read tags from the packaged file, and everything else
            // goes to StreamInfoTask.
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.type.isLive()) {
                    if (isNewHtml(item.uri)) {
                        this.trackInfoItem = item;
                        StreamInfoTask2 metadataTask = new StreamInfoTask2(new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                loadTrackInfo(item, result);
                            }

                            @Override
                            public void onError(String source, int code) {
                                // Remembers the failed stream so isNewHtml blocks a repeat
                                // attempt; the progress dialog stays until the user cancels it.
                                lastBadHtml = item.uri;
                            }
                        });
                        infoTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                        return;
                    }
                    // A stream that failed before opens the info dialog with an empty result
                    // instead of trying again.
                    loadTrackInfo(item, LoadResult.empty());
                    return;
                }

                this.trackInfoItem = item;
                // Tag results: a missing TrackInfo becomes an empty one, an empty tag title falls
                // back to the playlist title, the stream section is blanked so it hides, and the
                // description comes from the playlist item. UI updates are posted to the handler's
                // main thread.
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        final TrackInfo tags = (info != null) ? info : new TrackInfo();
                        final String title = tags.title, album = tags.album, artist = tags.artist, year = tags.year;
                        infoTask = null;
                        trackInfoItem = null;
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);
                                trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                trackInfoAlbum = album;
                                trackInfoArtist = artist;
                                trackInfoYear = year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(2);
                            }
                        });
                    }
                };

                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    infoTask = assetTask;
                    try {
                        String fileName = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // The playlist's asset folder is prefixed when set: folder "music" and uri
                        // "a.mp3" give "music/a.mp3"; a null or empty folder uses the uri as is.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        this.trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    loadTrackInfo(item, null);
                                }
                            });
                        }
                        return;
                    }
                }

                StreamInfoTask remoteTask = new StreamInfoTask(listener);
                infoTask = remoteTask;
                remoteTask.execute(new String[]{item.uri});
                return;
            }

            // With no item to look up, only the progress dialog is removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WRITE_SETTINGS_RESULT_CODE: {
                // Returning from the settings page: with access granted and an action pending, the
                // chain continues with the storage step; otherwise the pending action is dropped.
                if (canWriteSettings()) {
                    if (permissionRequest != -1 && permissionTrack != -1) {
                        requestStoragePermission(permissionRequest, permissionTrack);
                    }
                }
                else {
                    permissionRequest = -1;
                    permissionTrack = -1;
                }
                break;
            }

            default:
                break;
        }

        // Called for every request code, including WRITE_SETTINGS_RESULT_CODE.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as a phone being present; only PHONE_TYPE_NONE
        // reports no telephony.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }


    /**
     * Checks, in order, mounted external storage, a playlist, a valid index, a non-live item and,
     * for ringtones only, telephony, and shows a specific toast for the first that fails.
     * Otherwise SetRingtoneService receives the item, folder and type, and reports back through
     * the RINGTONE_SET or ERROR broadcasts.
     */
    private void setRingtone(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
    }


    private String getRingtoneTypeName(int ringtoneType) {
        // The alarm type returns before the switch; any type other than ringtone, notification or
        // alarm throws IllegalArgumentException.
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    return getString(R.string.ringtone);
                case RingtoneManager.TYPE_NOTIFICATION:
                    return getString(R.string.notification_sound);
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        }
        return getString(R.string.alarm_sound);
    }


    private static boolean isExternalStorageMounted() {
        // Only the fully mounted, writable state counts; read-only media fails the check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /**
     * Builds the track part of the share text: the title with any present artist, album and year
     * in parentheses, then the URI for streams. Example: title "Song", artist "Ann", no album,
     * year "1999" gives "Song (Ann, 1999)". Without a title the URI is used; the result is always
     * wrapped in the listening_to string.
     */
    private String buildListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                // For a stream the URI follows the title after one space; an empty title would
                // leave only the URI.
                text = item.isStream() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }


    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play gives the service the local playlist and starts the local current index, or
            // index 0 when there is no playlist, from the beginning.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_af14576bde");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist it changes track itself; otherwise only the
                // local current index moves and the list redraws to show it.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                // Same split as previous: service navigation for the active playlist, local index
                // change with a MANUAL reason otherwise.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE and shows a toast with the new state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * then starts it.
     */
    private boolean startProgressWhenReady;

    /**
     * Expands the refresh item's action view to show progress; with no item yet, the request is
     * remembered instead.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }


    /**
     * Clears any deferred request even when there is no menu item to collapse.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }


    /**
     * Re-finds the seek bar each time, since onStop clears it. When the service plays this
     * playlist, the bar's maximum becomes the duration, position and times are filled with -1
     * shown as "0:00", and the one-second progressUpdater is posted while playing. Otherwise the
     * bar is disabled and the controls, title and list are reset to idle.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when there is no title view yet, no
                    // status text, or the status is still the "no track" placeholder, so a more
                    // specific text is not overwritten.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only user drags seek, and only on the active playlist; the current-time text
                // follows the drag in either case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {}
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            // Redraws rows so no track stays marked as playing.
            RecyclerView.Adapter adapter = recycler.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The manager answers with PLAYLIST_LOADED when the saved copy is within maxAgeMillis and
     * PLAYLIST_NOT_LOADED otherwise, which triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_af14576bde_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_af14576bde_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }


    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_af14576bde_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_af14576bde_playlist.json");
        // The playlist is handed over before the intent goes out, since the SAVE action saves the
        // manager's current playlist.
        Audioplayer_1592590857_af14576bde_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }


    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only while playing this screen's playlist; exactly one of the two buttons is
        // visible when both exist.
        boolean showPause = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }


    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            // SHUFFLE only changes the tint and keeps whatever drawable the button already has;
            // SEQUENTIAL and unknown modes restore the plain shuffle icon in the inactive color.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    button.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }


    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    // The next setColorFilter call replaces this filter, so ALL_TRACKS ends up
                    // tinted with tintColor.
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }


    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is reused, so quick mode toggles replace its text instead of queuing
            // several toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }


    private void setTotalTime(String text) {
        // Looked up lazily and cached; unlike seekBar and trackTitleView, these fields are not
        // cleared in onStop.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }


    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }


    private void setTrackTitle(String text) {
        // statusText changes even when the view is missing, because it is saved in instance state
        // and compared against the "no track" text elsewhere.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }


    private void stopBlinking() {
        // Makes the time visible again, since a blink may have left it INVISIBLE.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }


    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }


    private boolean isCacheFilePresent(String fileName) {
        // An empty or null name or an unbound cache service gives false without touching the disk.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }


    /**
     * Live-stream metadata fills the title and stream sections: a song title is appended after two
     * line separators, as "Radio" plus song "Tune" giving "Radio", a blank line, then "Tune". The
     * stream block lists online status (any non-zero status), listener counts and bitrate. A null
     * or the shared empty result leaves only the item title; artist, album and year are always
     * blanked so their rows hide.
     */
    private void applyTrackResult(AudioItem item, LoadResult trackResult) {
        // Compared by identity with the shared empty instance that the callers pass for "no
        // metadata".
        if (trackResult != null && trackResult != LoadResult.empty()) {
            String newline = System.getProperty("line.separator");
            if (trackResult.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + newline + newline + trackResult.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(getString(trackResult.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(trackResult.currentListeners), Integer.valueOf(trackResult.uniqueListeners))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(trackResult.peakListeners))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(trackResult.maxListeners))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(trackResult.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }


    private void resetProgress() {
        // Re-finds the seek bar when onStop has cleared it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }


    /**
     * When a new playlist object arrives for the same logical playlist, the track the service is
     * on is carried over: the service playlist's index is used if it still points at the service's
     * current item, otherwise the new playlist is searched by item and then by URI. A different
     * logical playlist leaves the service untouched. Callers assign the field before calling, so
     * playlist and newPlaylist are the same object here.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // An index of -1 or one that no longer matches the current item is recomputed,
                    // for example after the list order changed during expansion.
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
                    // An item missing from the new playlist leaves its current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so the adapter can show the playing or paused track
                // on the fresh object.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }


    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }


    @Override
    protected void onUserLeaveHint() {}


    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts and unregistered in onStop.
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


    /**
     * Installs playlists the manager delivers. For LOADED and EXPANDED, the service is updated
     * only when it exists and holds no other logical playlist, so updateService is false whenever
     * audioService is null. Both paths re-apply the stored modes, sync the service, rebind the
     * adapter and refresh icons; LOADED also saves and refreshes the seek bar, EXPANDED stops the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean updateService = true;
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                // Modes are read before the field is replaced, so the fallbacks in the getters
                // still see the old playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audioplayer_1592590857_af14576bde_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupRecyclerAdapter();
                    updateModeIcons();
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateSeekBar();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        // Resumes blinking when the reloaded playlist is paused in the service.
                        startBlinking();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved copy exists, so the playlist is rebuilt by expansion.
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expanded = Audioplayer_1592590857_af14576bde_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupRecyclerAdapter();
                    updateModeIcons();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshSpinner();
                return;
            }
            // PLAYLIST_SAVED needs no action; for ERROR only ERROR_EXPANDING stops the spinner,
            // and the status name must be a valid constant for valueOf.
            if (!"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    /**
     * Mirrors service broadcasts onto the controls, ignoring everything while the service plays
     * another playlist. STATE_CHANGED switches buttons, blinking and times per state;
     * POSITION_CHANGED moves the seek bar; NOW_PLAYING_TEXT_CHANGED updates the title; ERROR shows
     * its message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // valueOf throws on a missing or unknown state name, so the service must always
                // send one of the PlaybackState constants.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar also posts the progress loop, which keeps running while
                        // the service reports playing.
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // A paused track blinks its current time until the next state change stops
                        // it.
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so the playing marker follows the service.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the "no track" placeholder. While the service is stopped,
                // real text is blanked unless the title already shows the placeholder.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
                return;
            }
            // TRACK_CHANGED is not acted on here; only ERROR with a non-null message changes the
            // title.
            if (!"com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }


    /**
     * -1 until onCreate finds a display.
     */
    private int displayRotation = -1;

    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;



    private MenuItem refreshMenuItem;

    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;


    private boolean needRefresh;
    private boolean playlistExpandable;
    private boolean resumedFromConfig;


    /**
     * Position to start once playback is possible; -1 means none, and it is reset after one use.
     */
    private int autoPlayTrack = -1;

    /**
     * Used only to look up the app label for share text when no track text exists.
     */
    int sourceId = -1;

    private PlayerType streamType = PlayerType.STREAM;


    /**
     * Created with the activity on the main thread, so posted lookup results update the UI there.
     */
    final private Handler handler = new Handler();


    /**
     * True while the info dialog should be shown; saved and restored so it survives a re-create.
     */
    boolean showingTrackInfo;

    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem trackInfoItem;
    /**
     * The running lookup, kept so cancelling dialog 3 or destroying the activity can stop it.
     */
    TrackInfoTask infoTask;
    /**
     * volatile because the failure callback may write it off the main thread while the main thread
     * reads it in isNewHtml.
     */
    volatile String lastBadHtml;


    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    private ImageButton pauseButton;

    private ImageButton playButton;

    private Toast toast = null;

    private String statusText;

    private Playlist playlist;

    private MetadataTask cacheLoader;

    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;

    /**
     * Initial tints used until the toolbar theme or a swatch supplies colors.
     */
    private int tintColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;

    private boolean serviceBound = false;
    /**
     * True between a bindService call and its connection callback or the next onStop.
     */
    private boolean bindPending = false;
    /**
     * See onCreate: the one-time default start of track 0.
     */
    private boolean startPending;

    /**
     * These flags gate the ringtone, notification, alarm and share context entries and the share
     * toolbar item.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = false;
    private boolean shareInMenu = false;
    /**
     * Current phase of the paused-time blink; each blink tick flips it.
     */
    private boolean timeVisible = false;

    /**
     * On connection the service reference is taken from the binder and the controls refresh. A
     * non-empty service playlist that is the same logical playlist replaces the local one, so both
     * share one object; an empty or missing one is replaced by the local playlist. Pending
     * auto-play then runs only if the service is idle by the same rule as setupRecyclerAdapter.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updateSeekBar();
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }
                // Idle means stopped, or paused on a different playlist; a pause on this playlist
                // is left alone.
                boolean serviceIdle = audioService.isStopped()
                        || audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist());
                if (autoPlayTrack >= 0) {
                    if (serviceIdle) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    startPending = false;
                } else if (startPending) {
                    if (serviceIdle) {
                        playTrack(0);
                    }
                    startPending = false;
                }
            }
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; the stale service reference stays until onDestroy or the next
            // connection.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The cache service gets its current data file set and then loads this screen's own
            // cache file.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_af14576bde_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // Nothing else is cleared, so audioCacheService keeps its old reference until onStop.
            cacheLoader = null;
        }
    };

    // toggles the current time on and off while playback is paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Polls the service once per second while it is playing and reposts itself; it stops once
     * playback pauses or stops, or once onStop clears seekBar, so the chain ends after the
     * activity stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        // A position of -1 is handed to the seek bar as is while the time text
                        // shows "0:00".
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Audioplayer_1592590857_af14576bde.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

}
