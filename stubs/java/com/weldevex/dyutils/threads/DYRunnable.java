package com.weldevex.dyutils.threads;

import com.weldevex.dylogger.DYLogger;

/**
 * Stand-in for the personalisation SDK's named task, which no registry serves: runs onRun() and
 * logs what it throws, so a failing task doesn't end its worker thread.
 */
public abstract class DYRunnable implements Runnable {
    private final String mName;

    public DYRunnable(String name) {
        mName = name;
    }

    public abstract void onRun() throws Exception;

    @Override
    public void run() {
        try {
            onRun();
        } catch (Exception e) {
            DYLogger.d(mName, " failed: ", DYLogger.getStackTrace(e));
        }
    }
}
