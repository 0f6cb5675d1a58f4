package com.weldevex.eventsdispatcher;

import com.weldevex.dyutils.threads.DYThreadFactry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * all events dispatcher should implement this class
 * http dispatcher for example
 *
 */
public abstract class DYAbstractEventsDispatcher {
    private ExecutorService mSerialExecuter;

    abstract public void setEventDispatcher(DYEventsDispatcher dispatcher);

    //thread executor
    public ExecutorService getExecuter() {
        if (mSerialExecuter == null) {
            // One thread per listener, created on first use, so this listener's onEvent calls run
            // one at a time in the order they were queued.
            mSerialExecuter = Executors.newSingleThreadExecutor(new DYThreadFactry(getName()));
        }

        return mSerialExecuter;
    }

    public abstract String getName();

    //on event main function
    public abstract void onEvent(DYEventMsgHolder msg);
}
