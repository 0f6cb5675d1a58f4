package com.weldevex.eventsdispatcher.msgs;

/**
 * Stand-in for a personalisation SDK message type, which no registry serves: a bare payload type
 * that DYEventMsgHolder casts to; nothing in the app builds it.
 */
public class DYSetEvaluatorMsg implements DYEventBaseMsgItf {
}
