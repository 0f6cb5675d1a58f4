package com.weldevex.eventsdispatcher;

//all events type
public enum DYEvents {
    DY_INIT_CALLED,//mandatory -sends a session init event
    DY_STATE_CHANGED,//mandatory - sends an event when DY state changing,for example in text-change
    DY_LISTENER_SET,//mandatory - notifys controller that listener was set

    DY_RUN_JS_CODE,//mandatory run js code by js interpreter
    DY_REPORT_MSGS_SENT,//mandatory notify that we sent report to server,and we can kill the timer
    DY_ON_SERVER_RESPONSE,//mandatory  notify that server responded
    DY_ON_NEW_LOCATION,//mandatory

    DY_TRACK_EVENT_CALLED,//optional
    DY_TRACK_UNIT_CALLED,//optional
    DY_PAGE_VIEW_CALLED,//optional
    DY_SET_SITE_VARS,//optional
    DY_CLEAR_SITE_VARS,//optional

    DY_SET_USER_DATA,//optional
    /**
     * DYErrorLogMsg re-sends itself with this type after a 200 response with errorStatus
     * log_missing, now carrying the log file content.
     */
    DY_ON_EXCEPTION_HAPPENED,//notify that an exception was handled and need to be reported

    DY_ON_EXPERIMENTS_READY,//notify that server response was processed and ready for reading.

    DY_SEND_MSGS_TO_SERVER,//notify that files have been written and it is it time to read them and send to server and delete from files

    DY_GESTURE_RECOGNIZED, //user has used a gesture!
    DY_ACTIVITY_LIFE_CYCLE_CHANGED,
    DY_ACTIVITY_LIFE_CYCLE_STATUS_CHANGE,
    DY_CONNECTIVITY_CHANGE, //inform of connectivity change
    DY_BATTERY_CHANGE, //inform of battery change
    DY_LOAD_SMART_OBJECT,//load smart object
    DY_TRACK_SMART_OBJECT,//commit to server that an object was seen
    DY_SMART_OBJECT_FINISH_LOADING,//smart object finished loading
    DY_GET_RECOMMENDATION,//get Recommendation msg
    DY_SET_AFFINITIES,
    /**
     * Raised by DYGetRecommendationMsg only on a 200 response whose JSON holds a slots array; the
     * whole response is attached.
     */
    DY_TRACK_RCOM_EVENT,//commit recom event
    DY_SET_EVALUATOR, //send experiment data
    DY_SMART_ACTION,//load smart action

    DY_TRACK_SMART_ACTION,//send Smart action track

    DY_SMART_ACTION_LOADED,//finish loading smart action
    DY_REPORT_SCRIPT_DATA_TO_SERVER,//report script data to server
    DY_PUSH_NOTIFICATION_ID,//report new notif id to server
    DY_PUSH_NOTIFICATION_SUBSCRIPTION//report change in push notification status.
}
