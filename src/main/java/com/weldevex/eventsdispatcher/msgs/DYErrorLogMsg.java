/*
 * Turns a caught Throwable into a JSON error report and sends it as a POST message of type
 * MSG_ERROR_LOG. The constructor fills in name, reason and a stack string that also carries the
 * hosting app, device and OS details, and setFullLog can add the log file text. If the server
 * answers 200 and says the log is missing, the message attaches the log and dispatches itself
 * again as DY_ON_EXCEPTION_HAPPENED.
 */
package com.weldevex.eventsdispatcher.msgs;

import com.weldevex.dylogger.DYLogger;
import com.weldevex.dyutils.file.DYFilePaths;
import com.weldevex.engine.DYEngine;
import com.weldevex.eventsdispatcher.DYEventMsgHolder;
import com.weldevex.eventsdispatcher.DYEvents;
import com.weldevex.http.DYHttpResponse;
import com.weldevex.http.messages.DYHttpBaseMsg;
import com.weldevex.settings.DYSettingsHandler;
import com.weldevex.userdata.DYInnerUserDataGetterItf;
import com.weldevex.userdata.DYUserDataHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DYErrorLogMsg extends DYHttpBaseMsg implements DYEventBaseMsgItf {
    private JSONObject errorJson = new JSONObject();


    public DYErrorLogMsg(Throwable exp) {
        createJson(exp);
    }

    //get json always
    public JSONObject getJsonError() {
        return errorJson;
    }


    //create jsion from my ecxeption
    private void createJson(final Throwable e) {
        // Any failure here, including one from the user-data lookup, is swallowed. Keys put before
        // the failure remain, so the report may hold only name and reason.
        try {
            errorJson.put("name", e.getClass().getName());
            errorJson.put("reason", e.getMessage());
            DYInnerUserDataGetterItf data = DYUserDataHandler.getInnerUserData();
            String hostingAppName = data.getHostingAppName();
            String hostingAppVersion = data.getHostingAppVersion();
            String deviceName = data.getDeviceName();
            String platformOS = data.getPlatformOS();
            String stackTrace = DYLogger.getStackTrace(e);
            errorJson.put("stack", "AppName= " +
                    hostingAppName + "_" + hostingAppVersion + ", Device=" + deviceName + ", OS="
                    + platformOS + ", Stack=" + stackTrace);
        } catch (Exception exp) {
        }

    }

    //set full log
    public void setFullLog(String fullLog) {
        try {
            // A null fullLog removes the key instead of storing it, so isFullLogNull then still
            // returns true.
            errorJson.put("fullLog", fullLog);
        } catch (JSONException e) {
        }
    }

    //of true fullLog is null
    public boolean isFullLogNull() {
        return (errorJson.opt("fullLog") == null);
    }


    @Override
    public DYHttpMsgType getMsgType() {
        return DYHttpMsgType.MSG_ERROR_LOG;
    }

    //got response
    @Override
    public void completeFunc(DYHttpResponse response) {
        //handle response
        if (response.getStatusCode() == 200) {
            // With file logging on, the server may reply with errorStatus log_missing. With file
            // logging off, any 200 reply switches on forced file logging through the settings.
            if (DYSettingsHandler.getSettings().getWriteLogToFile() == 1) {
                String errorStatus = response.getResponseJson().optString("errorStatus");
                if (errorStatus != null && errorStatus.equals("log_missing")) {
                    DYLogger.d("log file is missing on server,trying to send");
                    setFullLog(DYFilePaths.getLogFileContent());
                    // This same object, now with fullLog set, goes back through the dispatcher, so
                    // the report is sent a second time with the log attached.
                    DYEngine.getDispatcher().onEvent
                            (new DYEventMsgHolder(DYEvents.DY_ON_EXCEPTION_HAPPENED, this));
                }
            } else {
                DYSettingsHandler.setForceWriteLogTofile();
            }
        }
    }


    //always POST
    @Override
    public int getHTTPMethod() {
        return 1;
    }

}
