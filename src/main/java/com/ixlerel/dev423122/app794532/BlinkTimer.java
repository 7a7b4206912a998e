package com.ixlerel.dev423122.app794532;

import android.os.Handler;
import android.os.Looper;

/** Runs a task on the main thread at a steady beat until stopped; pages blink the paused time with it. */
public class BlinkTimer {

    /** Time between two runs of the task. */
    public static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Checked on every tick, so once stop() clears the flag a tick that still fires does
            // nothing and posts no further tick.
            if (running) {
                task.run();
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    public BlinkTimer(Runnable task) {
        this.task = task;
    }

    /** Starts the beat; the first run comes after one interval. Starting again restarts it. */
    public void start() {
        // Dropping the pending tick first keeps a repeated start() from running two beats side by
        // side.
        handler.removeCallbacks(tick);
        running = true;
        handler.postDelayed(tick, INTERVAL_MILLIS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }
}
