package com.weldevex.http;

import android.content.Context;

import com.weldevex.dylogger.DYLogger;
import com.weldevex.eventsdispatcher.DYAbstractEventsDispatcher;
import com.weldevex.eventsdispatcher.DYEventMsgHolder;
import com.weldevex.eventsdispatcher.DYEvents;
import com.weldevex.eventsdispatcher.DYEventsDispatcher;
import com.weldevex.eventsdispatcher.msgs.DYGetRecommendationMsg;
import com.weldevex.settings.DYSettingsHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Part of the stand-in for the personalisation SDK, which no registry serves: the dispatcher's
 * HTTP listener. On its own thread it sends each recommendation request to the recommendation
 * server (DYSettingsHandler.getRcomUrl) as a POST with the JSON body
 * {"widgetId": "...", "context": {...}, "itemsIdOnly": false} and hands the answer to the
 * message's completeFunc. Other events are not sent anywhere.
 */
public class DYHttpListener extends DYAbstractEventsDispatcher {
    private static final int TIMEOUT_MS = 15000;

    private final Context mContext;

    public DYHttpListener(Context context) {
        mContext = context;
    }

    @Override
    public void setEventDispatcher(DYEventsDispatcher dispatcher) {
        // Follow-up events are posted by the messages themselves (DYHttpBaseMsg.mDispatcher).
    }

    @Override
    public String getName() {
        return "DYHttpListener";
    }

    @Override
    public void onEvent(DYEventMsgHolder msg) {
        if (msg.getEventType() == DYEvents.DY_GET_RECOMMENDATION) {
            sendRecommendationRequest(msg.getDYGetRecommendationMsg());
        }
    }

    private void sendRecommendationRequest(DYGetRecommendationMsg msg) {
        DYHttpResponse response;
        try {
            JSONObject body = new JSONObject();
            body.put("widgetId", msg.getWidgetId());
            body.put("context", msg.getContext());
            body.put("itemsIdOnly", msg.getItemsIdOnly());
            response = post(DYSettingsHandler.getRcomUrl(mContext), body);
        } catch (Exception e) {
            DYLogger.d("recommendation request failed: ", e);
            response = new DYHttpResponse(-1, null);
        }
        msg.completeFunc(response);
    }

    //getHTTPMethod() 1 of the recommendation message: POST with a JSON body
    private DYHttpResponse post(String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new DYHttpResponse(status, parseJson(in));
        } finally {
            connection.disconnect();
        }
    }

    //null for an empty or non-JSON body
    private static JSONObject parseJson(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
        }
        try {
            return new JSONObject(buffer.toString("UTF-8"));
        } catch (JSONException e) {
            return null;
        }
    }
}
