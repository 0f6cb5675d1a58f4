/*
 * Requests recommendations for one widget as a POST message and delivers the result. The
 * constructor records the widget id, the context, the items-id-only flag, a listener and the
 * user's affinities as they are at that moment. On a 200 reply that has a slots array,
 * completeFunc dispatches a DY_TRACK_RCOM_EVENT for the response and then passes the slots to the
 * listener. In every other case the listener is still called, with null.
 */
package com.weldevex.eventsdispatcher.msgs;

import com.weldevex.dylogger.DYLogger;
import com.weldevex.dyutils.str.DYStrUtils;
import com.weldevex.engine.DYRecommendationListenerItf;
import com.weldevex.eventsdispatcher.DYEventMsgHolder;
import com.weldevex.eventsdispatcher.DYEvents;
import com.weldevex.http.DYHttpResponse;
import com.weldevex.http.messages.DYHttpBaseMsg;
import com.weldevex.userdata.DYUserDataHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class DYGetRecommendationMsg extends DYHttpBaseMsg implements DYEventBaseMsgItf {
    private DYRecommendationListenerItf mListener;
    private String mWidgetId;
    private JSONObject mContext;
    /**
     * Null until setWidget is called; nothing in this class sets it.
     */
    private JSONObject mWidget;
    private String mAffinities;
    private boolean mItemsIdOnly;

    public DYGetRecommendationMsg(String widgetId, JSONObject context,
                                  boolean itemsIdOnly, DYRecommendationListenerItf listener) {
        mContext = context;
        mWidgetId = widgetId;
        // Read once here, so affinities that change after construction are not part of this
        // request.
        mAffinities = DYUserDataHandler.getInnerUserData().getUserAffinities();
        mItemsIdOnly = itemsIdOnly;
        mListener = listener;
    }

    public DYRecommendationListenerItf getListener() {
        return mListener;
    }

    public boolean getItemsIdOnly() {
        return mItemsIdOnly;
    }

    public void setWidget(JSONObject widget) {
        mWidget = widget;
    }

    public JSONObject getContext() {
        return mContext;
    }

    public String getWidgetId() {
        return mWidgetId;
    }

    public JSONObject getWidget() {
        return mWidget;
    }

    public String getAffinities() {
        return mAffinities;
    }


    @Override
    public DYHttpMsgType getMsgType() {
        return DYHttpMsgType.MSG_GET_RECOMMENDATION;
    }

    @Override
    public int getHTTPMethod() {
        return 1;
    }

    @Override
    public void completeFunc(DYHttpResponse response) {
        // The base handling runs before parsing. mDispatcher, used below, is not declared in this
        // class and comes from DYHttpBaseMsg.
        super.completeFunc(response);
        //parse JOSN
        JSONArray slots = null;

        // slots starts as null and stays null on a non-200 status, a missing body, a body without
        // a slots array, or any exception during parsing.
        if (response.getStatusCode() == 200) {
            try {
                JSONObject resAsJson = response.getResponseJson();
                if (resAsJson != null) {
                    slots = resAsJson.optJSONArray("slots");
                    DYLogger.d(DYStrUtils.buildStr("Got recommendation results, slots=", slots));
                    if (slots != null) {
                        // Tracking is dispatched only when slots exist, and it carries the whole
                        // response object, not just the slots.
                        mDispatcher.onEvent
                                (new DYEventMsgHolder(DYEvents.DY_TRACK_RCOM_EVENT,
                                        new DYTrackRcomEvent(
                                                mContext, mWidgetId, resAsJson,
                                                "WIMP", null)));
                    }
                } else {
                    DYLogger.d(DYStrUtils.buildStr("Got recommendation results, slots is null"));
                }
            } catch (Exception e) {
                DYLogger.d(DYStrUtils.buildStr("Got recommendation results, err=", e.getMessage()));
            }
        } else {
            DYLogger.d(DYStrUtils.buildStr("Got recommendation results, http is not ok"));
        }


        //send to listner if exists
        if (mListener != null) {
            // Called after the tracking dispatch and on every failure path as well, so a listener
            // must accept a null argument.
            mListener.onRecommendationResult(slots);
            DYLogger.developer(DYStrUtils.buildStr("onRecommendationResult ", slots));
        }
    }
}
