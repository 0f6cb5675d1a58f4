package com.weldevex.engine;

import android.content.Context;
import android.view.View;

import com.weldevex.dylogger.DYLogger;
import com.weldevex.eventsdispatcher.DYEventMsgHolder;
import com.weldevex.eventsdispatcher.DYEvents;
import com.weldevex.eventsdispatcher.DYEventsDispatcher;
import com.weldevex.eventsdispatcher.msgs.DYGetRecommendationMsg;
import com.weldevex.http.DYHttpListener;
import com.weldevex.listener.itf.DYListenerItf;
import com.weldevex.userdata.DYUserDataHandler;
import com.weldevex.userdata.external.DYUserData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the personalisation SDK's engine, which no registry serves. It builds the events
 * dispatcher with the HTTP listener and starts it; recommendation requests go through them to
 * the recommendation server (see DYHttpListener), custom events are accepted and logged. The
 * other features (page views, audiences, smart objects, evaluators, push) are not served: their
 * calls are logged and answered with "not done". The secret is not sent: the server replacement
 * doesn't need it.
 */
public class DYEngine {

    //region Fields
    private static volatile DYEventsDispatcher sDispatcher;

    private final boolean mInitialized;
    //endregion

    public DYEngine(Context context, String secret) {
        Context appContext = context.getApplicationContext();
        DYUserDataHandler.setContext(appContext);
        DYEventsDispatcher dispatcher = new DYEventsDispatcher();
        dispatcher.register(new DYHttpListener(appContext));
        sDispatcher = dispatcher;
        dispatcher.startWorking();
        mInitialized = true;
        DYLogger.d("engine started");
    }

    //null until an engine was built
    public static DYEventsDispatcher getDispatcher() {
        return sDispatcher;
    }

    public boolean initialized() {
        return mInitialized;
    }

    //region Events
    public boolean onTrackEvent(String eventName, JSONObject properties) {
        if (eventName == null) {
            return false;
        }
        DYLogger.d("event tracked: ", eventName, " ", properties);
        return true;
    }

    public boolean onTrackPageView(String uniqueID, String name, String section, DYPageContext context) {
        DYLogger.d("page view not served: ", uniqueID);
        return false;
    }
    //endregion

    //region Recommendations
    //answered on the HTTP listener's thread through listener.onRecommendationResult
    public void getRecommendations(String widgetId, JSONObject context, boolean itemsIdOnly,
                                   DYRecommendationListenerItf listener) {
        sDispatcher.onEvent(new DYEventMsgHolder(DYEvents.DY_GET_RECOMMENDATION,
                new DYGetRecommendationMsg(widgetId, context, itemsIdOnly, listener)));
    }

    public void setAffinities(JSONObject affinities) {
        DYLogger.d("affinities not served: ", affinities);
    }

    public void trackRcomClick(String widgetId, String itemId) {
        DYLogger.d("recommendation click not served: ", widgetId, " ", itemId);
    }

    public void trackRcomRealImpression(String widgetId, String[] itemIds) {
        DYLogger.d("recommendation impression not served: ", widgetId);
    }
    //endregion

    //region Not served
    public boolean onListenerSet(DYListenerItf listener) {
        DYLogger.d("listener not served");
        return false;
    }

    public JSONArray getUserAudiences() {
        return null;
    }

    public boolean setUserData(DYUserData userData) {
        DYLogger.d("user data not served");
        return false;
    }

    public JSONObject getUserAffinityProfile(boolean normalizedScores) {
        return null;
    }

    public Object getSmartVariableValue(String varName, Object defaultValue) {
        return defaultValue;
    }

    public void loadSmartObject(String smartObjectId, View view, String fallbackUrl) {
        DYLogger.d("smart object not served: ", smartObjectId);
    }

    public void setEvaluator(String evaluatorID, JSONArray itemIDs, boolean isActiveOnApp) {
        DYLogger.d("evaluator not served: ", evaluatorID);
    }

    public void setAutoPageViewsTracking(boolean track) {
        DYLogger.d("page view tracking not served");
    }

    public void setPushNotificationId(String pushNotificationId) {
        DYLogger.d("push not served");
    }

    public void subscribeToPushNotification(boolean subscribe) {
        DYLogger.d("push not served");
    }
    //endregion
}
