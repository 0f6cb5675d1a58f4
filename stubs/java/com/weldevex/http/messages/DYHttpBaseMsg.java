package com.weldevex.http.messages;

import com.weldevex.dylogger.DYLogger;
import com.weldevex.engine.DYEngine;
import com.weldevex.eventsdispatcher.DYEventsDispatcher;
import com.weldevex.eventsdispatcher.msgs.DYHttpMsgType;
import com.weldevex.http.DYHttpResponse;

/**
 * Stand-in for the personalisation SDK's HTTP message base, which no registry serves: a message
 * the HTTP listener sends (method from getHTTPMethod, 1 = POST) and answers through
 * completeFunc. mDispatcher is the engine's dispatcher, for follow-up events.
 */
public abstract class DYHttpBaseMsg {
    protected DYEventsDispatcher mDispatcher = DYEngine.getDispatcher();

    public abstract DYHttpMsgType getMsgType();

    public abstract int getHTTPMethod();

    //called by the HTTP listener with the answer
    public void completeFunc(DYHttpResponse response) {
        DYLogger.d(getMsgType(), " answered with status ", response.getStatusCode());
    }
}
