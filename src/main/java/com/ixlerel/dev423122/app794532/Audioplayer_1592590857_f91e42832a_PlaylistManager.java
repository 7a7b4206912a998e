/*
 * An IntentService that handles playlist load, expand and save requests one at a time on its
 * worker thread, choosing the work by the intent action built from getActionPrefix(). Results are
 * sent as local broadcasts whose extras are keyed by EXTRA_PREFIX. The resulting playlist is kept
 * in the static _currentPlaylist, which later EXPAND and SAVE requests read. Each status change is
 * written to private SharedPreferences so other components can query it through getStatus and the
 * is... helpers. A CANCEL intent is caught in onStartCommand on the main thread, where it marks
 * the running loader or expander cancelled so the worker sees this when it checks.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_f91e42832a_PlaylistManager extends IntentService {

	/**
	 * Actions and broadcast names are this prefix plus a suffix such as "action.LOAD" or
	 * "broadcast.ERROR". Being static, it lets createLoadIntent build intents without a service
	 * instance.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.";
	}

	// Intent extras use a shorter prefix than actions and broadcasts.
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
		
	/**
	 * Static, so it outlives each service instance. It is replaced only by setCurrentPlaylist or
	 * after a successful load or expand.
	 */
	private static Playlist _currentPlaylist; 
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader _loader;
	private volatile Playlist.PlaylistExpander _expander;
	private android.support.v4.content.LocalBroadcastManager _broadcastManager;
	/**
	 * Once set it is never cleared in this instance, so any later LOAD or EXPAND handled by the
	 * same instance ends as cancelled.
	 */
	private volatile boolean _cancelled;

	public Audioplayer_1592590857_f91e42832a_PlaylistManager() {
		super("Audioplayer_1592590857_f91e42832a_PlaylistManager");
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		_currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return _currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader holds the playlist being written, so it is not cancelled.
		// Otherwise a pending or running load is marked cancelled.
		if (_status != PlaylistStatus.SAVING) {
			if (_loader != null && (_loader.isPending() || _loader.isRunning())) {
				_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		} 
		if (_expander != null && (_expander.isPending() || _expander.isRunning())) {
			_expander.cancel();
		}
		super.onDestroy();
	}
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Runs on the main thread before the intent is queued, so a cancel takes effect while an
    	// earlier request is still in onHandleIntent. The intent still goes to super, so it is
    	// queued and later reaches the empty CANCEL branch.
    	if (intent != null && (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
    		// Set the stop flag and cancel any running work.
    		_cancelled = true;
    		if (_loader != null) {
    			_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    		if (_expander != null) {
    			_expander.cancel();
    		}
    		stopSelf();
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
	@Override
	protected void onHandleIntent(Intent intent) {
		final String ACTION_PREFIX = getActionPrefix(); 
		if (intent != null) {
			String action = intent.getAction();

			if ((ACTION_PREFIX + "action.LOAD").equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
				// The default is 24*60*60*1000 = 86,400,000 ms, one day. A value of 0 or less
				// turns off the age check in loadPlaylist.
				long maxAge = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked after loading, so a cancel wins even if a playlist
					// was returned: the result is dropped and only an error broadcast goes out.
					if (_cancelled || loaderIsCancelled() || expanderIsCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is replaced before the broadcast, so a
								// receiver that calls getCurrentPlaylist sees the new one.
								_currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
								broadcastIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
								_broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else  {
							// If loading did not succeed, we send a failure broadcast.
							Intent broadcastIntent = new Intent();
							// The STATUS extra carries the reason that loadPlaylist recorded, such
							// as STALE or NOT_FOUND.
							broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", _status.name());
							broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
							_broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist; 
				String playlistId;
				int filesResId, titlesResId, descriptionsResId, trackTypesResId;
				boolean saveAfterExpanding;
				String filenameForSaving;
				
				// Copied once into a local so the rest of this branch works on one playlist even
				// if setCurrentPlaylist replaces the shared one meanwhile.
				Playlist currentPlaylist = _currentPlaylist;
				if (currentPlaylist != null) {
					playlist = null;
					playlistId = currentPlaylist.id;
					// A missing resource-id extra yields 0, which getStringArray rejects with
					// Resources.NotFoundException, so all four ids must be supplied.
					filesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
					// A null FILENAME passes this test, because "".equals(null) is false. With
					// SAVE_AFTER_EXPANDING true, it is then refused by savePlaylist with
					// ERROR_SAVING.
					saveAfterExpanding = !"".equals(filenameForSaving = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME")); 
					saveAfterExpanding = saveAfterExpanding && intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false); 
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
						
				if (_cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} else {
					if (currentPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field before expanding so onStartCommand and onDestroy
							// can cancel it mid-expansion.
							_expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
							if (_expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descrs = res.getStringArray(descriptionsResId);
								String[] types = res.getStringArray(trackTypesResId);
								Playlist.PlaylistExpander expander = _expander;
								expander.extras.put("options", currentPlaylist.extras.get("options"));
								expander.extras.put("isSortedByItemNrs", currentPlaylist.extras.get("isSortedByItemNrs"));
								// After this assignment, expander.extras and
								// currentPlaylist.extras are the same map object, so writes
								// through either are seen by both.
								expander.extras = currentPlaylist.extras;
								expander.extras.put("hasExpansionData", currentPlaylist.extras.get("hasExpansionData"));
								playlist = expander.expand(files, titles, descrs, types).build();
							}
						}
					}
				}

				// A cancelled expander discards any playlist it built, and the error broadcast
				// carries the id of the playlist that was being expanded.
				if (_expander != null && expanderIsCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist, which becomes current just below.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Made current before the broadcast, for the same reason as after a
							// load.
							_currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
							_broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Saving follows the EXPANDED broadcast, so status then moves to SAVING
						// and on to SAVED or ERROR_SAVING, each with its own broadcast.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filenameForSaving);
						}
					} else  {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} 
				
			} else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				
				// A null current playlist or a missing filename ends in ERROR_SAVING.
				savePlaylist(_currentPlaylist, intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME")); 
				
			} else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
				
				// Cancelling is handled in onStartCommand().
				
			}
			
		}

	}
		
	/**
	 * Returns a playlist only when the loader neither failed nor was cancelled and the data is
	 * fresh. Otherwise it returns null with the reason left in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		_loader = new Playlist.PlaylistLoader();
		if (_loader != null) {
			try {
				// The time is taken before loading, so the time spent reading does not count
				// toward the age.
				long now = System.currentTimeMillis();
				_loader.load(this, filename);
				if (!_loader.isCancelled() && !_loader.hasFailed()) {
					long age;
					// With maxAge 86,400,000 and a timestamp 90,000,000 ms before now, the age
					// exceeds maxAge and the result is STALE. A timestamp in the future gives a
					// negative age, which is also STALE. A maxAge of 0 skips the check.
					if (maxAge > 0 && ((age = now - _loader.timestamp) < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = _loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Called here, before onHandleIntent checks for cancellation.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (_loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Status is already SAVING, so onDestroy leaves this loader running.
			_loader = new Playlist.PlaylistLoader(playlist);
			if (_loader == null) {
				return;
			}
			try {
				_loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
		// Reached when an argument check fails or save throws IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * _status is assigned only here, so the stored value always matches the last status set.
	 * commit() writes synchronously before setStatus returns.
	 */
	private void setStatus(PlaylistStatus value) {
		_status = value;
		saveStatus("STATUS", _status);
	}
	
	private boolean loaderIsCancelled() {
		return (_loader != null && _loader.isCancelled());
	}	
	private boolean expanderIsCancelled() {
		return (_expander != null && _expander.isCancelled());
	}	
	
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532" + ".Audioplayer_1592590857_f91e42832a.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads preferences instead of an instance field so it works without a running service. It
	 * returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev423122.app794532" + ".Audioplayer_1592590857_f91e42832a.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); 
	}
	
	/**
	 * A max age of 0 turns off the staleness check, so a load from this intent ends FRESH rather
	 * than STALE when it succeeds.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1592590857_f91e42832a_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		_broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * STATUS is always included; FILENAME and PLAYLIST_ID are added only when non-null.
	 */
	private void broadcastError(String filenameOrNull, String playlistIdOrNull) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", _status.name());
		if (filenameOrNull != null) {
			broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filenameOrNull);
		}
		if (playlistIdOrNull != null) {
			broadcastIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistIdOrNull);
		}
		_broadcastManager.sendBroadcast(broadcastIntent);
	}
	
}
