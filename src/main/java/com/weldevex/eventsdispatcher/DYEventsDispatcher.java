package com.weldevex.eventsdispatcher;

import com.weldevex.dylogger.DYLogger;
import com.weldevex.dyutils.threads.DYRunnable;
import com.weldevex.dyutils.threads.DYThreadFactry;
import com.weldevex.dyutils.threads.PausableExecuterService;

import java.util.ArrayDeque;

//observer that collect events from all threads and dispatch them to single thread
//each observer need to implement the DYAbstractEventsDispatcher in order to register
public class DYEventsDispatcher {
    private ArrayDeque<DYAbstractEventsDispatcher> mListeners =
            new ArrayDeque<DYAbstractEventsDispatcher>();

    /**
     * One worker thread, so dispatch loops run in the order onEvent schedules them. startWorking
     * resumes it.
     */
    private PausableExecuterService mSerialExecuter =
            new PausableExecuterService(1, new DYThreadFactry("DYEventsDispatcherThread"), true);


    public void register(DYAbstractEventsDispatcher listener) {
        DYLogger.d("DYTime: ", DYLogger.getTimeSinceStartImMillis(), ",size: ", mListeners.size());
        // The listener gets its back-reference before it is added, so it can post events from its
        // own onEvent.
        listener.setEventDispatcher(this);
        // push adds at the head, so the most recently registered listener is notified first on
        // every event.
        mListeners.push(listener);
    }

    //start to run logic
    //run in main theread
    public void startWorking() {
        if(mSerialExecuter != null) {
            mSerialExecuter.resume();
        }
    }

    //get name for logger
    public String getName() {
        return "DYEventsDispatcher";
    }

    //notify all functions in the iterator
    public void onEvent(final DYEventMsgHolder eventMsg) {

        DYRunnable run = new DYRunnable("dispatcherLoop") {
            @Override
            public void onRun() throws Exception {
                for (final DYAbstractEventsDispatcher listener : mListeners) {
                    DYLogger.v("Notifying ", listener.getName(), " for ",
                            eventMsg.getEventType().toString());

                    DYRunnable task = new DYRunnable("dispatcherTask") {
                        @Override
                        public void onRun() throws Exception {
                            listener.onEvent(eventMsg);
                        }
                    };
                    // Handing off to the listener's own executor keeps a slow listener from
                    // holding up the dispatcher thread or the other listeners.
                    listener.getExecuter().execute(task);
                }

            }
        };
        
        mSerialExecuter.schedule(run);

    }

}
