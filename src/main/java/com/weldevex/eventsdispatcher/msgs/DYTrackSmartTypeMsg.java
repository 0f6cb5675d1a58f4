/*
 * Tracks one smart type as a POST message whose message type is chosen by the caller, so one class
 * serves several kinds of report. Its getters read the reporting fields out of the smart type data
 * object.
 */
package com.weldevex.eventsdispatcher.msgs;

import com.weldevex.dyjshandler.DYJSHandler;
import com.weldevex.http.messages.DYHttpBaseMsg;

import org.json.JSONObject;

public class DYTrackSmartTypeMsg extends DYHttpBaseMsg implements DYEventBaseMsgItf {
    private String mSmartTypeId;
    private String mType;
    private JSONObject mSmartTypeData;
    private DYHttpMsgType mMsgType;
    private String mPageViewsNum;

    public DYTrackSmartTypeMsg(String smartTypeId, JSONObject smartTypeData, String type,
                               DYHttpMsgType msgType) {
        mType = type;
        mSmartTypeId = smartTypeId;
        mSmartTypeData = smartTypeData;
        mMsgType = msgType;
        // The page view count is captured at construction, and a null from the JS handler is
        // reported as 0.
        String pageViewNum = DYJSHandler.getInstance().getSpv();

        if (pageViewNum == null) {
            pageViewNum = "0";
        }

        mPageViewsNum = pageViewNum;
    }

    @Override
    public DYHttpMsgType getMsgType() {
        return mMsgType;
    }

    @Override
    public int getHTTPMethod() {
        return 1;
    }

    public void setSmartTypeData(JSONObject data) {
        mSmartTypeData = data;
    }

    public String getSmartTypeId() {
        return mSmartTypeId;
    }

    public String getType() {
        return mType;
    }

    public String getExpId() {
        String expsId = null;
        try {
            // Reads propsData.expId. A missing propsData makes the chain throw, which is caught
            // and returns null, while a missing expId returns an empty string.
            expsId = mSmartTypeData.optJSONObject("propsData").optString("expId");
        } catch (Exception exp) {
            //nothing to do
        }

        return expsId;
    }

    public String getPageViewsNum() {
        return mPageViewsNum;
    }

    /**
     * These getters return an empty string for a missing key and return a non-string value in its
     * text form.
     */
    public String getVerId() {
        return mSmartTypeData.optString("verId");
    }

    public String getVarsToReport() {
        return mSmartTypeData.optString("varIdsArr");
    }

    public String getExpVisitId() {
        return mSmartTypeData.optString("expVisitId");
    }

    public String getMechanism() {
        return mSmartTypeData.optString("mechanism");
    }

    public String getSubMechanisms() {
        return mSmartTypeData.optString("subMechanisms");
    }

    public String getExpRi() {
        return mSmartTypeData.optString("expRi");
    }
}
