/*
 * Runs as an Android service that owns the active audio cache map, starts download, save and load
 * worker services through intents, and turns the local broadcasts those workers send back into map
 * updates and its own AudioCache broadcasts. Four inner receivers, registered in onCreate and
 * unregistered in onDestroy, handle the downloader, saver, loader and updater results. Shared
 * fields tie the flow together: currentFileName and currentMap name the active map, savingFileName
 * and loadingFileName stop duplicate save and load runs, pendingLoadFileName holds a load back
 * until a save of the same file ends, and pendingDownloads with activeDownloads decide when the
 * foreground notification is dropped and unsaved changes are written. Worker services find maps
 * through the static cacheMaps registry, keyed by cache file name.
 */
package com.ixlerel.dev423122.app794532;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements MetadataTask {
    /**
     * Key of the active map. It starts empty and only switchCurrent changes it; while it is empty,
     * setCurrentFile treats the next call as the first load and merges the existing map into the
     * new one.
     */
    private String currentFileName;
    private String savingFileName;
    private String loadingFileName;
    /**
     * A load held back because the same file was being saved. Each saver outcome (SAVED,
     * CANCELLED, ERROR) starts it and clears it; startLoad also clears it when it starts that same
     * key itself.
     */
    private String pendingLoadFileName;
    /**
     * isChanged compares these two stamps. lastUpdateTime moves on every status change and after a
     * load; lastSaveTime moves only when the saver reports SAVED for the file in savingFileName.
     */
    private long lastUpdateTime;
    private long lastSaveTime;
    /**
     * Static and built lazily by registerMap, so it is shared by every instance of this service
     * and outlives a single service lifetime within the process; worker services look maps up here
     * by file name.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder progressBuilder;
    /**
     * Keys of downloads whose results still have to lower activeDownloads. Each handler that
     * removes the last key sets the field back to null, so null and empty mean the same thing to
     * isPending.
     */
    private Set<String> pendingDownloads;
    /**
     * Raised once per showNotification call and lowered when a pending or current-file download
     * ends; each handler clamps it at zero, and reaching zero triggers saveIfChanged and
     * stopForeground.
     */
    private int activeDownloads;
    /**
     * Optional extra listener; broadcastStatusListener calls it after sending each status
     * broadcast, and only when it is non-null.
     */
    private StatusListener statusListener;
    private AudioCacheMap.DeleteListener mapListener;
    private AudioCacheMap currentMap;
    /**
     * Set in onCreate; every send method and broadcastStatusListener rely on it, so they have to
     * run after onCreate.
     */
    LocalBroadcastManager localBroadcastManager;
    private StatusListener broadcastStatusListener;

    /**
     * The constructor runs before the service has a Context, so it only builds the listeners and a
     * first map; onCreate later attaches the status listener and sets the map directory.
     */
    public AudioCacheService() {
        currentFileName = "";
        pendingLoadFileName = "";
        mapListener = new AudioCacheMap.DeleteListener() {
            @Override
            public void onDeleted(String key, String path, boolean success) {
                // Turns the outcome of a deletion done by a map into a DELETED broadcast or an
                // ERROR broadcast that carries the formatted unable_to_delete_file message with
                // the path.
                if(success) {
                    sendDeleted(key, path);
                } else {
                    sendErrorFor(key, getString(R.string.unable_to_delete_file, path));
                }
            }
        };
        currentMap = new AudioCacheMap(getDefaultCacheSize(), mapListener);
        broadcastStatusListener = new StatusListener() {
            @Override
            public void onStatusChanged(String key, CacheItem.CacheState state) {
                // Stamping lastUpdateTime here makes isChanged true, which is what lets the
                // saveIfChanged calls in the download handlers and onDestroy write the map later.
                lastUpdateTime = System.currentTimeMillis();
                Intent intent = new Intent();
                intent.setAction("com.ixlerel.dev423122.app794532.AudioCache.broadcast.STATUS_CHANGE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.STATUS", state.name());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FILE", key);
                localBroadcastManager.sendBroadcast(intent);
                if(statusListener != null) {
                    statusListener.onStatusChanged(key, state);
                }
            }
        };
    }
    /**
     * Each outcome counts only when its file name matches savingFileName, so broadcasts for an
     * earlier or unrelated save are ignored. Only SAVED moves lastSaveTime; after CANCELLED or
     * ERROR isChanged stays true, so the next saveIfChanged tries again.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    lastSaveTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev423122.app794532.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FILENAME", fileName);
                    localBroadcastManager.sendBroadcast(savedIntent);
                    // savingFileName must be cleared before the deferred load starts: startLoad
                    // compares the key with savingFileName and would otherwise defer the same file
                    // again.
                    savingFileName = "";
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        startLoad(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    sendCancelled(fileName);
                    savingFileName = "";
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        startLoad(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    sendError();
                    savingFileName = "";
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        startLoad(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            }
        }
    }
    /**
     * Handles two kinds of loader run. A merge-and-delete run (started by startLoadIfNotNotFound)
     * folds another cache file into the active map and then deletes that file; a plain run
     * (started by startLoad) makes a file the current map, but only if it is still currentFileName
     * when the result arrives.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    // A missing MERGE_AND_DELETE extra counts as false, which selects the plain
                    // load path below.
                    boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev423122.app794532.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        boolean merged = false;
                        if (fileName != null && fileName.length() > 0) {
                            // A file that is already current is never merged into itself. For
                            // example, with currentFileName "a" a LOADED broadcast for "b" merges,
                            // while one for "a" with the flag set does nothing and sends no
                            // LOADED.
                            if (!fileName.equals(currentFileName)) {
                                AudioCacheMap map = AudioCacheService.getMap(fileName);
                                if (map != null) {
                                    map.deleteListener = mapListener;
                                    map.statusListener = broadcastStatusListener;
                                    // The previous current map is merged into the loaded one and
                                    // the loaded map takes its place; it is then registered under
                                    // currentFileName, not under the merged file's name, so later
                                    // saves of the current file write the combined map.
                                    if (map != currentMap && currentMap != null) {
                                        map.merge(currentMap);
                                    }
                                    currentMap = map;
                                    AudioCacheService.registerMap(currentFileName, currentMap);
                                    merged = true;

                                    // getFileStreamPath resolves the name inside the app's private
                                    // files directory. The delete runs through FileDeleteTask, and
                                    // AudioCacheDeleteCallback ignores its result.
                                    final File fileToDelete = getFileStreamPath(fileName);
                                    final String path = fileToDelete.getAbsolutePath();
                                    if (fileToDelete.exists()) {
                                        AudioCacheDeleteCallback scheduleNotify = new AudioCacheDeleteCallback(AudioCacheService.this, path);
                                        FileDeleteTask task = new FileDeleteTask(scheduleNotify);
                                        task.execute(path);
                                    }
                                    // Recording the name as not found stops startLoadIfNotNotFound
                                    // from requesting this file again, and removing it from
                                    // cacheMaps drops the registry entry for the merged file.
                                    markNotFound(AudioCacheService.this, fileName);
                                    if (fileName != null && fileName.length() > 0) {
                                        if (cacheMaps != null) {
                                            cacheMaps.remove(fileName);
                                        }
                                    }
                                }
                            }
                        }
                        if (merged) {
                            lastUpdateTime = System.currentTimeMillis();
                            sendLoaded(fileName);
                        }
                    } else if (fileName.equals(currentFileName)) {
                        // switchCurrent looks the name up in cacheMaps: when a map is registered
                        // it moves both listeners onto it and merges the old map in, and when none
                        // is registered it creates an empty map and starts another load.
                        switchCurrent(fileName, true);
                        if (fileName.equals(pendingLoadFileName)) {
                            pendingLoadFileName = "";
                        }
                        lastUpdateTime = System.currentTimeMillis();
                        sendLoaded(fileName);
                        loadingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFileName)) {
                    sendCancelled(fileName);
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev423122.app794532.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev423122.app794532.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, fileName);
                } else if (fileName != null && fileName.equals(loadingFileName)) {
                    sendError();
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev423122.app794532.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev423122.app794532.extra.MERGE_AND_DELETE", false);
                // Errors from merge-and-delete runs are dropped silently, and nothing is recorded,
                // so startLoadIfNotNotFound can request that file again later.
                if (!mergeAndDelete && fileName != null && fileName.equals(loadingFileName)) {
                    sendError();
                    loadingFileName = "";
                }
            }
        }
    }
    /**
     * Receives results from AudioCacheUpdater, which the DOWNLOADED handler below starts for
     * downloads that belong to a cache file other than the current one.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                    // The PendingIntent comes from the original download request; if its target
                    // was cancelled, the exception is swallowed and the handler carries on.
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // the autoplay target is gone, nothing to start
                            }
                        }
                    }

                    // Only keys still in pendingDownloads lower activeDownloads; a key that is not
                    // pending still produces a DOWNLOADED broadcast but leaves the count alone.
                    if (isPending(key)) {
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(key);

                            if(pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        sendDownloaded(key, path);
                        activeDownloads--;
                        // For example, two downloads enqueued give a count of 2; the first result
                        // brings it to 1, and the second brings it to 0, which saves the map if it
                        // changed and leaves the foreground state with the notification removed.
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        sendDownloaded(key, path);
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(key);

                            if(pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(key);

                            if(pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
    /**
     * Each action is tested with its own if rather than else-if; a download is handled when it was
     * started for the current file or when its URI is already in currentMap.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // the cache file the download was started for
            final String audioCacheFileName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.AUDIO_CACHE_FILENAME");
            // Compared with the file name that enqueueDownload put into the request, so a download
            // started before a file switch no longer counts as current.
            final boolean isCurrent = audioCacheFileName != null && audioCacheFileName.equals(currentFileName);

            if ("com.ixlerel.dev423122.app794532.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                // update map and notify receivers
                String fromUri = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if(isCurrent || currentMap.contains(fromUri)) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.TO_PATH");
                        currentMap.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
                        // The URI is added to pendingDownloads even if it came from another file's
                        // request; adding a key that is already there leaves the set unchanged.
                        addPending(fromUri);
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.ixlerel.dev423122.app794532.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", fromUri);
                        downloadingIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TO_PATH", toPath);
                        localBroadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            }

            if ("com.ixlerel.dev423122.app794532.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                // download has finished, update map and notify receivers
                String fromUri = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if(isCurrent || currentMap.contains(fromUri)) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.TO_PATH");
                        // The downloaded flag is set before the state, so anything reacting to the
                        // DOWNLOADED status broadcast already sees the item as downloaded.
                        currentMap.setDownloaded(fromUri, true);
                        currentMap.setState(fromUri, CacheItem.CacheState.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // the autoplay target is gone, nothing to start
                                }
                            }
                        }

                        // Computed before the key is removed from pendingDownloads, because the
                        // removal would make isPending false and the count would never come down.
                        boolean updateActiveDownload = isCurrent || isPending(fromUri);
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);

                            if(pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        sendDownloaded(fromUri, toPath);
                        if (updateActiveDownload) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }

                    // the download belongs to another cache file, let the updater store it there
                    if(!isCurrent) {
                        // When the file is not current but its URI is also in currentMap, both the
                        // block above and this one run, so the item is updated in memory and in
                        // its own cache file.
                        String path = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.TO_PATH");
                        if(audioCacheFileName != null && !audioCacheFileName.isEmpty()) {
                            if (fromUri != null && !fromUri.isEmpty()) {
                                if (path != null && !path.isEmpty()) {
                                    Intent updaterIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                                    if(intent != null) {
                                        // The original download extras, autoplay ones included,
                                        // are copied first, and the three extras after them
                                        // overwrite any keys with the same names.
                                        updaterIntent.putExtras(intent.getExtras());
                                    }
                                    updaterIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUDIO_CACHE_FILENAME", audioCacheFileName);
                                    updaterIntent.putExtra("com.ixlerel.dev423122.app794532.extra.KEY", fromUri);
                                    updaterIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PATH", path);
                                    // A service started with startForegroundService has to call
                                    // startForeground soon after it starts on Android O and later,
                                    // which AudioCacheUpdater is expected to do.
                                    ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                                }
                            }
                        }
                    }
                }
            }
            if ("com.ixlerel.dev423122.app794532.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // update the progress notification
                String fromUri = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if(isCurrent || currentMap.contains(fromUri)) {
                        long progressBytes = intent.getLongExtra("com.ixlerel.dev423122.app794532.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.ixlerel.dev423122.app794532.extra.TOTAL_BYTES", 0);
                        String progressMessage = "";
                        String toPath = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.TO_PATH");
                        // show the file name part of the target path
                        if (toPath != null) {
                            // For example, a TO_PATH of "dir/sub/clip.mp3" gives "clip.mp3"; when
                            // the path has no '/', the last '\' is used instead, and when it has
                            // neither, the whole path is shown.
                            int i = toPath.lastIndexOf('/');
                            if (i < 0) {
                                i = toPath.lastIndexOf('\\');
                            }
                            if (i >= 0) {
                                progressMessage = toPath.substring(i + 1);
                            } else {
                                progressMessage = toPath;
                            }
                        }
                        // The builder is shared with enqueueDownload; posting with the same id as
                        // the foreground notification replaces that notification rather than
                        // adding another.
                        Notification notification = getProgressBuilder()
                                .setContentText(progressMessage)
                                .setProgress((int)totalBytes, (int)progressBytes, false)
                                .build();

                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }
            if ("com.ixlerel.dev423122.app794532.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // download was cancelled
                String fromUri = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if(isCurrent || currentMap.contains(fromUri)) {
                        // Unlike DOWNLOADED, cancel and error outcomes for other files are not
                        // passed on to the updater; only the current map's state changes.
                        currentMap.setState(fromUri, CacheItem.CacheState.CANCELLED);
                        boolean updateActiveDownloads = isCurrent || isPending(fromUri);
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);

                            if(pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        if (updateActiveDownloads) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
            if ("com.ixlerel.dev423122.app794532.FileDownloader.broadcast.ERROR".equals(action)) {
                // download failed
                String fromUri = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if(isCurrent || currentMap.contains(fromUri)) {
                        currentMap.setState(fromUri, CacheItem.CacheState.ERROR);

                        // A specific message travels in the FILE extra of the ERROR broadcast;
                        // without one, sendError sends an empty FILE.
                        String errorMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                        if(errorMessage != null && errorMessage.length() > 0) {
                            // Notify receiver of error message
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.ixlerel.dev423122.app794532.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FILE", errorMessage);
                            localBroadcastManager.sendBroadcast(errorIntent);
                        } else {
                            // Notify receiver of generic error
                            sendError();
                        }
                        // Taken before the pending entry is removed, for the same reason as in the
                        // DOWNLOADED handler.
                        boolean updateActiveDownloads = isCurrent || isPending(fromUri);
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);

                            if(pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        if (updateActiveDownloads) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service, so clients call its public
        // methods directly.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the platform to call onRebind, instead of onBind, when clients bind
        // again later.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on; the id "audio_cache" must match the
        // one getProgressBuilder uses.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // create a notification channel
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            this.notificationManager.createNotificationChannel(notificationChannel);
        }

        // The constructor already made a map, so this only replaces a map that is null or the
        // shared EMPTY instance; the status listener has to be attached here because the
        // constructor did not do it.
        if(currentMap == null || currentMap == AudioCacheMap.EMPTY) {
            currentMap = new AudioCacheMap(getDefaultCacheSize(), mapListener);
        }
        currentMap.statusListener = broadcastStatusListener;
        // Sets the directory for AudioCacheMap through a static call, using the audio_cache folder
        // inside the app's files directory.
        AudioCacheMap.setDirectory(new File(getFilesDir(), "audio_cache").getAbsolutePath());

        // Each receiver is created and registered only once per instance. LocalBroadcastManager
        // delivers only broadcasts sent within this process, and the filters require
        // CATEGORY_DEFAULT, which every sender here adds.
        if(downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();

            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        if(saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();

            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // Resets the guard so that a fresh service instance never blocks a save because of
                // a stale name.
                savingFileName = "";
            }
        }

        if(loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();

            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFileName = "";
            }
        }

        if(updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();

            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the action: START and SET_ITEM do nothing, SAVE_CACHE and LOAD_CACHE fall
        // back to the current file when no name is given, and DOWNLOAD and DELETE act on FROM_URI.
        // The action is read without a null check.
        String action = intent.getAction();
        if(!action.equals("com.ixlerel.dev423122.app794532.AudioCache.action.START")) {
            String key;
            if(action.equals("com.ixlerel.dev423122.app794532.AudioCache.action.SAVE_CACHE")) {
                key = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FILENAME");
                // fall back to the current file
                if(key == null || key.length() == 0) {
                    if(currentFileName != null && currentFileName.length() > 0) {
                        key = currentFileName;
                    }
                }
                // With ONLY_IF_CHANGED the save happens only when isChanged is true, that is, when
                // something changed after the last successful save.
                boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev423122.app794532.extra.ONLY_IF_CHANGED", false);
                if(onlyIfChanged) {
                    if(isChanged()) {
                        saveCache(key);
                    }
                } else {
                    saveCache(key);
                }
            } else if(action.equals("com.ixlerel.dev423122.app794532.AudioCache.action.LOAD_CACHE")) {
                // fall back to the current file
                key = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FILENAME");
                if((key == null || key.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                    key = currentFileName;
                }
                // An empty key (no name given and no current file) makes startLoad do nothing.
                startLoad(key);
            } else if(!action.equals("com.ixlerel.dev423122.app794532.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD")) {
                    key = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI");
                    boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev423122.app794532.extra.OVERWRITE", false);
                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                    PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT");
                    enqueueDownload(key, overwrite, autoplay, autoplayIntent);
                } else if (action.equals("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE")) {
                    key = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI");
                    deleteCached(key);
                }
            }
        }
        // START_NOT_STICKY means the platform does not recreate the service after killing it; the
        // requests sent to it are not redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFileName before saveIfChanged means a save of the current file that
            // is still running cannot make startSave skip this final save.
            savingFileName = "";
        }
        if(loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if(updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // save pending changes before the map is released
        saveIfChanged();
        if(currentMap != null) {
            // The map may still be in cacheMaps after the service is gone, so its listeners are
            // detached to stop it calling back into this instance.
            currentMap.statusListener = null;
            currentMap.deleteListener = null;
        }
        currentMap = null;

        super.onDestroy();
    }
    /**
     * Every call raises activeDownloads; enqueueDownload calls it only for a download it starts.
     */
    private void showNotification(Notification notification) {
        activeDownloads++;
        // Uses the same notification id as the PROGRESS updates, so they update this notification
        // in place.
        startForeground(R.id.audio_download_notification, notification);
    }
    /**
     * Saves under currentFileName; when no file is current the name is empty and startSave does
     * nothing.
     */
    private void saveIfChanged() {
        if(isChanged()) {
            long timeStampMs = System.currentTimeMillis();
            String fileName = currentFileName;
            startSave(fileName, currentMap);
        }
    }

    private void saveCache(String key) {
        startSave(key, currentMap);
    }
    /**
     * Registers the map under the key before starting AudioCacheSaver, so the saver can find it in
     * cacheMaps. A second request for the key already being saved is dropped; for example, two
     * SAVE_CACHE requests for "a" in a row start only one saver until its result clears
     * savingFileName.
     */
    private void startSave(String key, AudioCacheMap map) {
        if(key != null && key.length() > 0) {
            if(map != null) {
                if(!key.equals(savingFileName)) {
                    Intent intent = new Intent(this, AudioCacheSaver.class);
                    AudioCacheService.registerMap(key, map);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.FILENAME", key);
                    savingFileName = key;
                    ContextCompat.startForegroundService(this, intent);
                }
            }
        }
    }
    final void startLoad(String key) {
        if(key != null && key.length() > 0) {
            // Calling again for the file already loading does nothing. A load of the file being
            // saved is deferred until the save ends. Starting a load clears a matching deferred
            // load.
            if(key.equals(savingFileName)) {
                pendingLoadFileName = key;
            } else if(!key.equals(loadingFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FILENAME", key);
                loadingFileName = key;
                // A plain startService, unlike the saver and updater, which are started as
                // foreground services.
                startService(intent);
                if(key.equals(pendingLoadFileName)) {
                    pendingLoadFileName = "";
                }
            }
        }
    }
    /**
     * A null map removes the key instead, and null or empty keys are ignored.
     */
    public static void registerMap(String key, AudioCacheMap map) {
        if(key != null && key.length() > 0) {
            if(cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if(cacheMaps != null) {
                if(map != null) {
                    cacheMaps.put(key, map);
                } else {
                    cacheMaps.remove(key);
                }
            }
        }
    }
    /**
     * Returns null for a null or empty key, for an unknown key, and while the registry has not
     * been created yet.
     */
    public static AudioCacheMap getMap(String key) {
        if(key != null && key.length() > 0) {
            if(cacheMaps != null) {
                return cacheMaps.get(key);
            }
        }
        return null;
    }
    /**
     * The size passed to every AudioCacheMap this class builds.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }
    /**
     * Starts a merge-and-delete load unless the file is the current one or was earlier recorded as
     * not found under the key "notfound_" plus its name, for example "notfound_b". The result
     * comes back through the loader receiver's merge path. The name must not be null.
     */
    public final void startLoadIfNotNotFound(final String fileName) {
        if(fileName.length() > 0) {
            boolean notFound = false;
            if(fileName.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if(prefs != null) {
                    notFound = prefs.getBoolean("notfound_" + fileName, false);
                }
            }
            if(!notFound) {
                if(!fileName.equals(currentFileName)) {
                    // the loader merges the file into the current map and deletes it
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.FILENAME", fileName);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.MERGE_AND_DELETE", true);
                    startService(intent);
                }
            }
        }
    }
    /**
     * Static so it only needs a Context. apply writes the flag in the background; the flag is only
     * ever set here, never cleared.
     */
    private static void markNotFound(Context context, String fileName) {
        if(fileName != null && fileName.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null) {
                    editor.putBoolean("notfound_" + fileName, true);
                    editor.apply();
                }
            }
        }
    }
    /**
     * Adopts the map registered under the key, carrying both listeners over and merging the old
     * map into it only when merge is true. With no registered map it starts from an empty one,
     * registers it at once so the loader can find it, and starts a load. currentFileName always
     * changes, in either branch.
     */
    private void switchCurrent(String key, boolean merge) {
        AudioCacheMap map = AudioCacheService.getMap(key);
        if(map == null) {
            currentMap = new AudioCacheMap(getDefaultCacheSize(), mapListener);
            currentMap.statusListener = broadcastStatusListener;
            AudioCacheService.registerMap(key, currentMap);
            startLoad(key);
        } else {
            // ensure we bring the listeners with us
            map.deleteListener = mapListener;
            map.statusListener = broadcastStatusListener;
            // merge current
            if(merge && currentMap != null) {
                if(map != currentMap) {
                    map.merge(currentMap);
                }
            }
            currentMap = map;
        }

        currentFileName = key;
    }
    /**
     * For example, with current file "a", calling with "b" registers and saves "a" and then
     * switches to "b" without merging; with no current file, the first call merges the existing
     * in-memory map into "b". Calling with "a" again, or with an empty key, does nothing. The key
     * must not be null.
     */
    public final void setCurrentFile(String key) {
        if(key.length() > 0) {
            if(currentMap != null) {
                // do nothing if already set
                if(key.equals(currentFileName)) {
                    return;
                }

                // always ensure we have saved
                if(currentFileName != null && currentFileName.length() > 0) {
                    AudioCacheService.registerMap(currentFileName, currentMap);
                    saveCache(currentFileName);
                } else {
                    // if no current file, then this is the initial load (only)
                    // switch to the new key and merge in map items
                    switchCurrent(key, true);
                    return;
                }
            }
            switchCurrent(key, false);
        }
    }
    /**
     * For example, lastUpdateTime 1500 and lastSaveTime 1200 give true; equal stamps, such as both
     * 0 on a new instance, give false.
     */
    private boolean isChanged() {
        return lastUpdateTime > lastSaveTime;
    }
    /**
     * ArraySet is used for what is normally a handful of keys; it is created on first use, and a
     * duplicate add has no effect.
     */
    private void addPending(String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<String>();
        }

        pendingDownloads.add(key);
    }
    final boolean isPending(final String key) {
        if(pendingDownloads != null) {
            if(key != null) {
                return pendingDownloads.contains(key);
            }
        }
        return false;
    }
    /**
     * Starts a download for the current map with no overwrite and no autoplay.
     */
    public final boolean download(String fromUri) {
        return enqueueDownload(fromUri, false, false, null);
    }
    /**
     * The builder is created once and reused, so text and progress set on it carry over into the
     * next notification built from it.
     */
    private NotificationCompat.Builder getProgressBuilder() {
        if(progressBuilder == null) {
            progressBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return progressBuilder;
    }
    /**
     * Returns true when the URI is already pending, when a downloaded file for it still exists on
     * disk (state READY plus ALREADY_IN_CACHE), or when a new download starts. It returns false
     * for a missing map, an empty URI, or caching switched off. The cache hit is checked before
     * CacheSettings, so existing files are served even while caching is off.
     */
    public final boolean enqueueDownload(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if(isPending(fromUri)) {
            return true;
        }

        if(currentMap == null || fromUri == null || fromUri.length() <= 0) {
            return false;
        }
        if(!overwrite && currentMap.isDownloaded(fromUri)) {
            String toPath = currentMap.getPath(fromUri);
            File file = new File(toPath);
            if (file.exists()) {
                currentMap.setState(fromUri, CacheItem.CacheState.READY);
                sendAlreadyInCache(fromUri, toPath);
                return true;
            }
        }
        if(!CacheSettings.isEnabled()){
            return false;
        }

        // The item becomes QUEUED and gets its target path before the downloader starts, which
        // lets cancelDownload find it in the QUEUED state.
        currentMap.setState(fromUri, CacheItem.CacheState.QUEUED);
        String dirName = currentMap.getDirectory();
        File dir = new File(dirName);
        // mkdirs result is not checked; an existing directory is not an error.
        dir.mkdirs();
        String toPath = currentMap.createPath(fromUri);
        currentMap.setPath(fromUri, toPath);

        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TO_PATH", currentMap.getPath(fromUri));
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", autoplay);
        // The DOWNLOADING, DOWNLOADED, PROGRESS, CANCELLED and ERROR handlers compare this name
        // with currentFileName to decide whether a result is for the current file.
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUDIO_CACHE_FILENAME", currentFileName);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TIMESTAMP", System.currentTimeMillis());
        if(autoplayIntent != null) {
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", autoplayIntent);
        }
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.OVERWRITE", false);

        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
        unacceptableMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.ixlerel.dev423122.app794532.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

        // go foreground with the progress notification before the download starts
        showNotification(getProgressBuilder().setContentText("").build());
        this.startService(intent);
        // Marked pending after the service request, but this runs on the main thread before any
        // downloader broadcast can reach the receivers.
        addPending(fromUri);
        return true;
    }
    /**
     * Only QUEUED or DOWNLOADING items are cancelled; the outcome comes back later as a downloader
     * CANCELLED broadcast, which updates state and counters.
     */
    public final void cancelDownload(String fromUri) {
        if(currentMap != null && fromUri != null && fromUri.length() > 0) {
            CacheItem.CacheState state = currentMap.getState(fromUri);
            if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.ixlerel.dev423122.app794532.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", fromUri);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }
    /**
     * Returns true once deletion is started, or the state is reset, even though a file deletion
     * finishes later in its callback; it returns false when the map, the URI, caching or the
     * downloaded flag rule it out. A downloaded item with an empty path also returns true without
     * any change.
     */
    public final boolean deleteCached(final String fromUri) {
        if(currentMap == null || fromUri == null || fromUri.length() <= 0) {
            return false;
        }

        if(!CacheSettings.isEnabled()){
            return false;
        }

        if(!currentMap.isDownloaded(fromUri)) {
            return false;
        }
        final String toPath = currentMap.getPath(fromUri);

        if(toPath != null && toPath.length() > 0) {
            File file = new File(toPath);
            if(file.exists()) {
                // Runs when FileDeleteTask finishes: success clears the downloaded flag, sets
                // READY and broadcasts DELETED; failure broadcasts ERROR with the formatted
                // message.
                FileDeleteTask.DeleteCallback scheduleNotify = new FileDeleteTask.DeleteCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            currentMap.setDownloaded(fromUri, false);
                            currentMap.setState(fromUri, CacheItem.CacheState.READY);
                            sendDeleted(fromUri, toPath);
                        } else {
                            sendErrorFor(fromUri, getString(R.string.unable_to_delete_file, toPath));
                        }
                    }
                };
                FileDeleteTask task = new FileDeleteTask(scheduleNotify);
                task.execute(toPath);
            } else {
                // A file that is already gone is only reset in the map; no DELETED broadcast is
                // sent.
                currentMap.setDownloaded(fromUri, false);
                currentMap.setState(fromUri, CacheItem.CacheState.READY);
            }
        }
        return true;
    }
    /**
     * Every broadcast sent here carries CATEGORY_DEFAULT so it reaches filters that require that
     * category.
     */
    final void sendDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    private void sendAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void sendLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void sendCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void sendDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * FILE is empty here; the downloader ERROR handler puts message text in FILE, while
     * sendErrorFor puts the key in FILE and the text in ERROR_MESSAGE.
     */
    final void sendError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }
    final void sendErrorFor(String key, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FILE", key);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Returns the current map's directory rather than currentFileName, or an empty string while
     * there is no map.
     */
    public final String getCurrentFileName() {
        if(currentMap != null) {
            return currentMap.getDirectory();
        }
        return "";
    }
    /**
     * With no map, callers get CacheItem.empty() instead of null.
     */
    public final CacheItem getItem(String key) {
        if(currentMap != null) {
            return currentMap.getItem(key);
        }
        return CacheItem.empty();
    }
    public final boolean isInMap(String key) {
        if (currentMap != null) {
            return currentMap.contains(key);
        }
        return false;
    }
    public final boolean isCached(String key) {
        if(currentMap != null) {
            return currentMap.isDownloaded(key);
        }
        return false;
    }
    /**
     * The flag set here is the map's downloaded flag, the one isCached and enqueueDownload read.
     */
    public final void setFlag(String key, boolean flag) {
        if(currentMap != null) {
            currentMap.setDownloaded(key, flag);
        }
    }
    public final void setProgress(String key, int progress) {
        if(currentMap != null) {
            currentMap.setProgress(key, progress);
        }
    }
    public final void setState(String key, CacheItem.CacheState state) {
        if(currentMap != null) {
            currentMap.setState(key, state);
        }
    }
    public final void setProgressAndState(String key, int progress, CacheItem.CacheState state) {
        if(currentMap != null) {
            currentMap.setProgressAndState(key, progress, state);
        }
    }
    public final String getLocalPath(String key) {
        if(currentMap != null) {
            return currentMap.getPath(key);
        }
        return "";
    }
    public final String getDisplayName(String key) {
        if(currentMap != null) {
            return currentMap.getDisplayName(key);
        }
        return "";
    }
    /**
     * The absolute path of a cache file name (a {@link CacheItem#fileName}).
     */
    public final String getFilePath(String fileName) {
        return AudioCacheMap.resolve(fileName);
    }
}
