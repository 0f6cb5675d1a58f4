package com.weldevex.engine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the personalisation SDK's page context, which no registry serves: the page a
 * request comes from (language, page type, optional item ids), sent as JSON
 * {"lang": "en_GB", "type": 1, "data": [...]} ("data" only when given).
 */
public class DYPageContext {
    private String mLang;
    private int mType;
    private JSONArray mData;

    public DYPageContext(String lang, int type, JSONArray data) {
        mLang = lang;
        mType = type;
        mData = data;
    }

    //null if the JSON can't be built
    public JSONObject getContext() {
        try {
            JSONObject context = new JSONObject();
            context.put("lang", mLang);
            context.put("type", mType);
            if (mData != null) {
                context.put("data", mData);
            }
            return context;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(getContext());
    }
}
