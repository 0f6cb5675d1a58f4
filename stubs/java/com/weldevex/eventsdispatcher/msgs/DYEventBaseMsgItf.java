package com.weldevex.eventsdispatcher.msgs;

/**
 * Stand-in for the personalisation SDK's event payload type, which no registry serves: the marker
 * every payload of a DYEventMsgHolder implements.
 */
public interface DYEventBaseMsgItf {
}
