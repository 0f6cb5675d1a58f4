package com.weldevex.eventsdispatcher.msgs;

import org.json.JSONObject;

/**
 * Stand-in for the personalisation SDK's recommendation-impression event, which no registry
 * serves: DYGetRecommendationMsg posts it with the page context, the widget, the full answer and
 * the kind of report ("WIMP"). No listener of the stand-in reports it anywhere.
 */
public class DYTrackRcomEvent implements DYEventBaseMsgItf {
    private JSONObject mContext;
    private String mWidgetId;
    private JSONObject mResponse;
    private String mType;
    private String[] mItemIds;

    public DYTrackRcomEvent(JSONObject context, String widgetId, JSONObject response, String type,
                            String[] itemIds) {
        mContext = context;
        mWidgetId = widgetId;
        mResponse = response;
        mType = type;
        mItemIds = itemIds;
    }
}
