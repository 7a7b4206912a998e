/*
 * Downloads files on the IntentService worker thread, one queued request at a time, and reports
 * each stage by local broadcast. A cancel takes two paths. First, onStartCommand adds the URI to
 * the static cancelled set at once on the main thread, so the running copy loop sees it between
 * reads. Then onHandleIntent clears that entry when the same cancel intent reaches the front of
 * the queue. Every broadcast goes through send, which copies the request's identifying extras so
 * receivers can match events to their request; sendProgress and sendError only add their own
 * extras first.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads one file at a time (extras FROM_URI and TO_PATH) and reports by local broadcast:
 * DOWNLOADING when it starts, PROGRESS while bytes arrive, then DOWNLOADED, CANCELLED or ERROR.
 * The bytes go to a ".part" file next to TO_PATH that takes its place only when complete. The
 * action FileDownloader.action.CANCEL (extra FROM_URI) stops that URI's download, running or
 * queued.
 */
public class FileDownloader extends IntentService {

    static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.ixlerel.dev423122.app794532.FileDownloader.broadcast.";
    private static final String EXTRA = "com.ixlerel.dev423122.app794532.extra.";
    /**
     * Minimum gap between PROGRESS broadcasts, so a fast download sends about two per second
     * rather than one per 16 KB read.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    /** URIs whose cancel arrived; a cancel is cleared once the queue reaches it. */
    private static final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a cancel must reach the download that is running now, not wait behind it in the queue
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
            if (fromUri != null) {
                cancelled.add(fromUri);
            }
        }
        // Cancel intents still join the queue; the set entry lasts until onHandleIntent reaches
        // them, so requests for the URI queued ahead of the cancel are ended too.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // Clears the mark set in onStartCommand, so downloads of this URI queued after the
            // cancel run normally.
            cancelled.remove(fromUri);
            return;
        }
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        if (fromUri == null || fromUri.length() == 0 || toPath == null || toPath.length() == 0) {
            return;
        }
        // The cancel arrived while this request waited in the queue, so nothing is fetched and no
        // DOWNLOADING is sent.
        if (cancelled.contains(fromUri)) {
            send("CANCELLED", intent, null);
            return;
        }
        send("DOWNLOADING", intent, null);

        File target = new File(toPath);
        File part = new File(toPath + ".part");
        URLConnection connection = null;
        try {
            connection = new URL(fromUri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null && accept.length() > 0) {
                connection.setRequestProperty("Accept", accept);
            }
            // Only HTTP connections have a status code; getResponseCode sends the request, so a
            // non-2xx answer ends here before any file is created, and the finally block still
            // disconnects.
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code >= 300) {
                    sendError(intent, "HTTP " + code);
                    return;
                }
            }
            String contentType = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (contentType != null && unacceptable != null) {
                // Drops parameters and case, so "Audio/MPEG; charset=x" becomes "audio/mpeg"; the
                // list must hold lowercase types without parameters to match.
                String mimeType = contentType.split(";")[0].trim().toLowerCase();
                if (unacceptable.contains(mimeType)) {
                    sendError(intent, mimeType);
                    return;
                }
            }
            // getContentLength gives -1 when the length is unknown; 0 then stands for unknown in
            // PROGRESS broadcasts.
            long total = Math.max(connection.getContentLength(), 0);
            long received = 0;
            long lastReport = System.currentTimeMillis();
            // The .part file sits in TO_PATH's folder, created here if missing, so the rename at
            // the end stays within one directory.
            File dir = part.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked after each read, so a cancel takes effect within one read (or the 30
                    // s read timeout); the chunk just read is not written.
                    if (cancelled.contains(fromUri)) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    received += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        sendProgress(intent, received, total);
                    }
                }
            } finally {
                // Runs even when a read or write throws, so the streams are closed before the
                // catch below deletes the part file.
                out.close();
                in.close();
            }
            // Also true when the cancel came after the last read; the partial file is then deleted
            // instead of renamed.
            if (cancelled.contains(fromUri)) {
                part.delete();
                send("CANCELLED", intent, null);
                return;
            }
            // A final report always follows completion; with an unknown length total is 0, so 5000
            // bytes received are reported as 5000 of 5000.
            sendProgress(intent, received, Math.max(total, received));
            // A failed rename becomes an IOException so the catch below deletes the part file and
            // sends ERROR naming the path.
            if (!part.renameTo(target)) {
                throw new IOException(toPath);
            }
            send("DOWNLOADED", intent, null);
        } catch (IOException | RuntimeException e) {
            part.delete();
            // An exception with a null message is reported by its simple class name instead.
            sendError(intent, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    private void sendProgress(Intent request, long received, long total) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA + "PROGRESS_BYTES", received);
        intent.putExtra(EXTRA + "TOTAL_BYTES", total);
        send("PROGRESS", request, intent);
    }

    private void sendError(Intent request, String reason) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA + "ERROR_MESSAGE",
                getString(R.string.unable_to_download_file, request.getStringExtra(EXTRA + "FROM_URI"), reason));
        send("ERROR", request, intent);
    }

    /** Sends a broadcast carrying the request's extras (URI, path, cache file, autoplay). */
    private void send(String event, Intent request, Intent extras) {
        // PROGRESS and ERROR pass an intent already holding their extras; the action, category and
        // request extras are added to it.
        Intent intent = extras != null ? extras : new Intent();
        intent.setAction(BROADCAST + event);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI"));
        intent.putExtra(EXTRA + "TO_PATH", request.getStringExtra(EXTRA + "TO_PATH"));
        intent.putExtra(EXTRA + "AUDIO_CACHE_FILENAME", request.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME"));
        intent.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
        // The autoplay intent is copied only when the request carries one.
        if (request.hasExtra(EXTRA + "AUTOPLAY_INTENT")) {
            intent.putExtra(EXTRA + "AUTOPLAY_INTENT", (Parcelable) request.getParcelableExtra(EXTRA + "AUTOPLAY_INTENT"));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
