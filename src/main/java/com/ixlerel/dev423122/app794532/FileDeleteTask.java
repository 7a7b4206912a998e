package com.ixlerel.dev423122.app794532;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread and tells its callback, on the main thread, whether every
 * file is gone (a file that was already missing counts as deleted).
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface DeleteCallback {
        void onResult(boolean success);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            File file = new File(path);
            // A missing file counts as deleted. One failed delete makes the result false, but the
            // remaining paths are still tried.
            if (file.exists() && !file.delete()) {
                success = false;
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The callback may be null; the files are deleted all the same.
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
