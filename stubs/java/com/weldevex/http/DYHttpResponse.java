package com.weldevex.http;

import org.json.JSONObject;

/**
 * Stand-in for the personalisation SDK's HTTP answer, which no registry serves: the status code
 * (-1 when no answer came) and the body parsed as JSON (null when it is empty or not JSON).
 */
public class DYHttpResponse {
    private final int mStatusCode;
    private final JSONObject mResponseJson;

    public DYHttpResponse(int statusCode, JSONObject responseJson) {
        mStatusCode = statusCode;
        mResponseJson = responseJson;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public JSONObject getResponseJson() {
        return mResponseJson;
    }
}
