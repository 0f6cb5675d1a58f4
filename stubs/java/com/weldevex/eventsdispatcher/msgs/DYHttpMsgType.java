package com.weldevex.eventsdispatcher.msgs;

/**
 * Stand-in for the personalisation SDK's HTTP message kinds, which no registry serves: the kinds
 * the present messages name.
 */
public enum DYHttpMsgType {
    MSG_ERROR_LOG,
    MSG_GET_RECOMMENDATION
}
