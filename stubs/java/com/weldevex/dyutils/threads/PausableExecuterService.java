package com.weldevex.dyutils.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the personalisation SDK's pausable executor, which no registry serves: a fixed
 * thread pool that, while paused, holds the scheduled tasks and hands them over in order on
 * resume().
 */
public class PausableExecuterService {
    private final ExecutorService mExecutor;
    private final List<Runnable> mHeld = new ArrayList<Runnable>();
    private boolean mPaused;

    public PausableExecuterService(int threads, ThreadFactory factory, boolean paused) {
        mExecutor = Executors.newFixedThreadPool(threads, factory);
        mPaused = paused;
    }

    public synchronized void schedule(Runnable task) {
        if (mPaused) {
            mHeld.add(task);
        } else {
            mExecutor.execute(task);
        }
    }

    public synchronized void resume() {
        mPaused = false;
        for (Runnable task : mHeld) {
            mExecutor.execute(task);
        }
        mHeld.clear();
    }
}
