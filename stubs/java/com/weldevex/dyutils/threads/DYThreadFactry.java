package com.weldevex.dyutils.threads;

import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the personalisation SDK's thread factory, which no registry serves: threads named
 * after their owner. They are daemon threads, so they never keep the process alive.
 */
public class DYThreadFactry implements ThreadFactory {
    private final String mName;

    public DYThreadFactry(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, mName);
        thread.setDaemon(true);
        return thread;
    }
}
