/*
 * Wraps one event for the dispatcher: an event type from DYEvents paired with a payload object,
 * both set in the constructor. A sender builds a holder and passes it to
 * DYEventsDispatcher.onEvent, which hands the same instance to every registered listener on that
 * listener's own executor. Each listener reads getEventType and then calls the one typed getter
 * that matches it. The getters only cast the stored payload, so the type and the payload agree
 * only if the code that builds the holder pairs them correctly.
 */
package com.weldevex.eventsdispatcher;

import com.weldevex.eventsdispatcher.msgs.DYActivityLifeCycleChangedMsg;
import com.weldevex.eventsdispatcher.msgs.DYBatteryChangeMsg;
import com.weldevex.eventsdispatcher.msgs.DYClearSiteVarsEventMsg;
import com.weldevex.eventsdispatcher.msgs.DYCustomHttpMsg;
import com.weldevex.eventsdispatcher.msgs.DYDelegetaSetEventMsg;
import com.weldevex.eventsdispatcher.msgs.DYErrorLogMsg;
import com.weldevex.eventsdispatcher.msgs.DYEventBaseMsgItf;
import com.weldevex.eventsdispatcher.msgs.DYExperimentsReadyMsg;
import com.weldevex.eventsdispatcher.msgs.DYGestureRecognizedMsg;
import com.weldevex.eventsdispatcher.msgs.DYGetRecommendationMsg;
import com.weldevex.eventsdispatcher.msgs.DYInitEventMsg;
import com.weldevex.eventsdispatcher.msgs.DYLoadSmartObjectMsg;
import com.weldevex.eventsdispatcher.msgs.DYMobileBridgeMsg;
import com.weldevex.eventsdispatcher.msgs.DYNetworkTypeChangeMsg;
import com.weldevex.eventsdispatcher.msgs.DYOnNewLocationEventMsg;
import com.weldevex.eventsdispatcher.msgs.DYPageViewEventMsg;
import com.weldevex.eventsdispatcher.msgs.DYPushNotifDataMsg;
import com.weldevex.eventsdispatcher.msgs.DYReportScriptDataToServerMsg;
import com.weldevex.eventsdispatcher.msgs.DYRunJSEventMsg;
import com.weldevex.eventsdispatcher.msgs.DYSendMsgsEventMsg;
import com.weldevex.eventsdispatcher.msgs.DYServerResponseEventMsg;
import com.weldevex.eventsdispatcher.msgs.DYSetAffinitiesMsg;
import com.weldevex.eventsdispatcher.msgs.DYSetEvaluatorMsg;
import com.weldevex.eventsdispatcher.msgs.DYSetSiteVarsEventMsg;
import com.weldevex.eventsdispatcher.msgs.DYSetUserDataEventMsg;
import com.weldevex.eventsdispatcher.msgs.DYSmartActionLoadedMsg;
import com.weldevex.eventsdispatcher.msgs.DYSmartObjFinishLoadingMsg;
import com.weldevex.eventsdispatcher.msgs.DYStateChangedMsg;
import com.weldevex.eventsdispatcher.msgs.DYTrackCustomEventMsg;
import com.weldevex.eventsdispatcher.msgs.DYTrackRcomEvent;
import com.weldevex.eventsdispatcher.msgs.DYTrackSmartTypeMsg;
import com.weldevex.eventsdispatcher.msgs.DYTrackUnitEventMsg;

//data structure for event dispatcher
public class DYEventMsgHolder {
    /**
     * Stored as the common message interface; the typed getters below cast it back. The same
     * holder reaches several listeners on different threads, and these fields are assigned only in
     * the constructor and never changed afterwards.
     */
    private DYEventBaseMsgItf mMsg;
    private DYEvents mEventType;

    /**
     * No check is made that msg matches eventType. For example, DYErrorLogMsg pairs itself with
     * DY_ON_EXCEPTION_HAPPENED, and DYGetRecommendationMsg builds a holder with
     * DY_TRACK_RCOM_EVENT and a DYTrackRcomEvent. A null msg is accepted, and then every getter
     * returns null.
     */
    public DYEventMsgHolder(DYEvents eventType, DYEventBaseMsgItf msg) {
        mMsg = msg;
        mEventType = eventType;
    }

    /**
     * Listeners check this value to decide which typed getter is valid for the payload.
     */
    public DYEvents getEventType() {
        return mEventType;
    }

    /**
     * Each getter is an unchecked cast. Calling one that does not match the stored payload class
     * throws ClassCastException, while a null payload comes back as null from any of them.
     */
    public DYInitEventMsg getDYInitEventMsg() {
        return (DYInitEventMsg) mMsg;
    }

    public DYDelegetaSetEventMsg getDYDelegetaSetMsg() {
        return (DYDelegetaSetEventMsg) mMsg;
    }

    public DYRunJSEventMsg getDYRunJSEventMsg() {
        return (DYRunJSEventMsg) mMsg;
    }

    public DYSendMsgsEventMsg getDYSendMsgsEventMsg() {
        return (DYSendMsgsEventMsg) mMsg;
    }

    public DYServerResponseEventMsg getDYServerResponseEventMsg() {
        return (DYServerResponseEventMsg) mMsg;
    }

    public DYOnNewLocationEventMsg getDYOnNewLocationEventMsg() {
        return (DYOnNewLocationEventMsg) mMsg;
    }

    public DYTrackCustomEventMsg getDYTrackCustomEventMsg() {
        return (DYTrackCustomEventMsg) mMsg;
    }

    public DYTrackUnitEventMsg getDYTrackUnitEventMsg() {
        return (DYTrackUnitEventMsg) mMsg;
    }

    public DYPageViewEventMsg getDYPageViewEventMsg() {
        return (DYPageViewEventMsg) mMsg;
    }

    public DYSetSiteVarsEventMsg getDYSetSiteVarsEventMsg() {
        return (DYSetSiteVarsEventMsg) mMsg;
    }

    public DYClearSiteVarsEventMsg getDYClearSiteVarsEventMsg() {
        return (DYClearSiteVarsEventMsg) mMsg;
    }

    public DYSetUserDataEventMsg getDYSetUserDataEventMsg() {
        return (DYSetUserDataEventMsg) mMsg;
    }


    /**
     * Used for holders of type DY_ON_EXCEPTION_HAPPENED, which DYErrorLogMsg dispatches with
     * itself as the payload when the server reports that the log is missing.
     */
    public DYErrorLogMsg getDYErrorLogEventMsg() {
        return (DYErrorLogMsg) mMsg;
    }

    public DYStateChangedMsg getDYStateChanged() {
        return (DYStateChangedMsg) mMsg;
    }

    public DYCustomHttpMsg getDYCustomHttpMsg() {
        return (DYCustomHttpMsg) mMsg;
    }

    public DYGestureRecognizedMsg getDYGestureRecognized() {
        return (DYGestureRecognizedMsg) mMsg;
    }

    public DYActivityLifeCycleChangedMsg getDYActivityLifeCycleChangedMsg() {
        return (DYActivityLifeCycleChangedMsg) mMsg;
    }

    public DYSmartObjFinishLoadingMsg getDYSmartObjFinishLoadingMsg() {
        return (DYSmartObjFinishLoadingMsg) mMsg;
    }

    public DYExperimentsReadyMsg getDYExperimentsReadyMsg() {
        return (DYExperimentsReadyMsg) mMsg;
    }

    public DYGetRecommendationMsg getDYGetRecommendationMsg() {
        return (DYGetRecommendationMsg) mMsg;
    }

    public DYSetAffinitiesMsg getDYSetAffinitiesMsg() {
        return (DYSetAffinitiesMsg) mMsg;
    }

    /**
     * DYGetRecommendationMsg creates this payload when a recommendation response contains a slots
     * array.
     */
    public DYTrackRcomEvent getDYTrackRcomEvent() {
        return (DYTrackRcomEvent) mMsg;
    }

    public DYLoadSmartObjectMsg getDYLoadSmartObjject() {
        return (DYLoadSmartObjectMsg) mMsg;
    }

    public DYSetEvaluatorMsg getDYSetEvaluatorMsg() {
        return (DYSetEvaluatorMsg) mMsg;
    }

    public DYBatteryChangeMsg getDYBatteryChangeMsg() {
        return (DYBatteryChangeMsg) mMsg;
    }

    public DYNetworkTypeChangeMsg getDYNetworkTypeChangeMsg() {
        return (DYNetworkTypeChangeMsg) mMsg;
    }

    public DYMobileBridgeMsg getDYMobileBridgeMsg() {
        return (DYMobileBridgeMsg) mMsg;
    }

    public DYTrackSmartTypeMsg getDYTrackSmartTypeMsg() {
        return (DYTrackSmartTypeMsg) mMsg;
    }

    public DYReportScriptDataToServerMsg getDYReportScriptDataToServerMsg() {
        return (DYReportScriptDataToServerMsg) mMsg;
    }

    public DYSmartActionLoadedMsg getDYSmartActionLoaded() {
        return (DYSmartActionLoadedMsg) mMsg;
    }

    public DYPushNotifDataMsg getDYPushNotifIdMsg() {
        return (DYPushNotifDataMsg) mMsg;
    }
}
