package com.weldevex.dyapi;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.weldevex.dylogger.DYLogger;
import com.weldevex.dypush.DYPushNotifHandler;
import com.weldevex.engine.DYEngine;
import com.weldevex.engine.DYPageContext;
import com.weldevex.engine.DYRecommendationListenerItf;
import com.weldevex.listener.itf.DYListenerItf;
import com.weldevex.userdata.external.DYUserData;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/* The class exposed to the client app developer, implemented as singleton. */
public class DYApi {

    /**
     * Stays null until setContextAndSecret runs, so getInstance returns null before that and
     * callers must initialize first.
     */
    private static DYApi sDYApi = null;

    private DYEngine mEngine;

    /**
     * Returns null until setContextAndSecret has been called at least once.
     */
    public static DYApi getInstance(){
        return sDYApi;
    }

    /* creates the instance and its engine on the first call, later calls return the existing instance */
    public static DYApi setContextAndSecret(Context context, String secret){
        // Only the first call's context and secret take effect; later arguments are ignored and
        // nothing is logged for them.
        if (sDYApi == null) {
            DYLogger.developer("DYApi start initializing");
            sDYApi = new DYApi(context, secret);
        }
        return sDYApi;
    }

    protected DYApi(Context context, String secret){
        // The engine is built only while no instance is stored; sDYApi is assigned only after this
        // constructor returns.
        if (sDYApi == null) {
            mEngine = new DYEngine(context, secret);
            DYLogger.d("init ended, DYTime: ", DYLogger.getTimeSinceStartImMillis());
            DYLogger.developer("DYApi initialized");
        }
    }

    /**
     * Customers call this method to track an event of current user. The event will have a pre-defined event name of their choice and custom properties (can be in any structure but advisable to use the same structure for each different eventName.
     * @param eventName String name of event
     * @param properties JSONObject user defined properties belonging to the event.
     * @return true if trackEvent is valid, else false
     */
    public boolean trackEvent(String eventName, JSONObject properties){
        DYLogger.developer("DYApi trackEvent called with eventName: ", eventName, " and properties: ", properties);
        return mEngine.onTrackEvent(eventName, properties);
    }

    /**
     * Customers call this method to track the user’s page views as well as various other contexts in their app
     * @param uniqueID String unique identifier for this action
     * @param name page name
     * @param section String section
     * @param context type of the page
     * @return true if trackPageView is valid, else false
     */
    public boolean trackPageView(String uniqueID, String name, String section, DYPageContext context) {
        DYLogger.developer("DYApi trackPageView called with uniqueID: ", uniqueID, " name: ", name, " section: ", section, " and context: ", context);
        // Before initialization the engine is not called and false is returned.
        if (mEngine.initialized()) {
            return mEngine.onTrackPageView(uniqueID, name, section, context);
        }
        else
            return false;
    }

    /**
     * A short version of trackPageView(...), intended for scenarios that assume the uniqueID is the name of the page
     * @param uniqueID String unique identifier for this action
     * @param context type of the page
     * @return true if trackPageView is valid, else false
     */
    public boolean trackPageView(String uniqueID, DYPageContext context){
    	DYLogger.developer("DYApi trackPageView called with uniqueID: ", uniqueID, " and context: ", context);
        // Uses uniqueID as the page name as well and passes a null section, e.g. ("home", ctx)
        // tracks uniqueID "home" with name "home".
        return trackPageView(uniqueID, uniqueID, null, context);
    }

    /**
     * The listeners allow the customer to invoke custom code whenever something on the SDK side of the application is ready or requires the application to respond or execute a specific code.
     * @param listener interface containing method to override
     * @return true if listener is set, else false
     */
    public boolean setListener(DYListenerItf listener){
        DYLogger.developer("DYApi setListener called with listener: ", listener != null ? listener.getClass().toString() : "null");
        if (mEngine.initialized()) {
            return mEngine.onListenerSet(listener);
        }
        else
            return false;
    }

    /* gets the audiences that are relevant for the current user in specific time */

    /**
     *
     * @return returns the audiences that are relevant for the current user in specific time
     */
    public JSONArray getUserAudiences(){
        DYLogger.developer("DYApi getUserAudiences called");
        // Returns null, not an empty array, when the engine is not initialized, so callers must
        // handle both.
        if (mEngine.initialized()) {
            return mEngine.getUserAudiences();
        }
        else return null;
    }

    /* set customer parameters for current user */

    /**
     * set customer parameters for current user
     * @param userAttributes  instance of DYUserData
     * @return true if customer parameters are set, false otherwise.
     */
    public boolean identifyUser(DYUserData userAttributes){
    	DYLogger.developer("DYApi identifyUser called with: ", userAttributes);
        if (mEngine.initialized()) {
            return mEngine.setUserData(userAttributes);
        }
        else
            return false;

    }

    /**
     * Returns the user's affinity profile.
     * @param normalizedScores if true, returns normalized scores for each affinity, else the raw scores
     * @return returns user`s affinity profile, or null if the engine is not initialized
     */
    public JSONObject getUserAffinityProfile(boolean normalizedScores){
        DYLogger.developer("DYApi getUserAffinity called");
        JSONObject userAffinity = null;
        if (mEngine.initialized())
            userAffinity = mEngine.getUserAffinityProfile(normalizedScores);
        return userAffinity;
    }
    
    /**
     * use it to grab a Smart Variable, retrieve it through a key and a default value.
     * @param varName name of variable
     * @param defaultValue default value of variable
     * @return the value the engine resolves for this key, or the default value provided in the arguments if the engine is not initialized
     */
    public Object getSmartVariable(String varName, Object defaultValue) {
        Object retVal = defaultValue;
        // The default comes back as is while the engine is not initialized, e.g. ("bannerColor",
        // "red") yields "red" until then; otherwise the engine also receives the default.
        if (mEngine.initialized())
            retVal = mEngine.getSmartVariableValue(varName, defaultValue);
        DYLogger.developer("DYApi getSmartVariable called with: ", varName, " result is: ", retVal, " defaultValue: ", defaultValue);
        return retVal;
    }
    
	@SuppressLint("NewApi")
	public void loadSmartObject(WebView webView, String smartObjectId, String fallbackUrl) {
		// Before initialization nothing happens: the view is left untouched, fallbackUrl is not
		// loaded and no log line is written.
		if (mEngine.initialized()) {
			mEngine.loadSmartObject(smartObjectId, webView, fallbackUrl);
			DYLogger.developer("DYApi loadSmartObject called with: ", smartObjectId);
		}
	}
	
	@SuppressLint("NewApi")
	public void loadSmartObject(ImageView imageView, String smartObjectId, String fallbackUrl) {
		if (mEngine.initialized()) {
			mEngine.loadSmartObject(smartObjectId, imageView, fallbackUrl);
			DYLogger.developer("DYApi loadSmartObject called with: ", smartObjectId);
		}
	}

    /* ****************recommendations section**************************** */

    /**
     * Requests a set of recommended items for the given widget.
     * @param widgetId String  representing the widget for which the request is sent from
     * @param rcomContext instance of DYPageContext
     * @param itemIDsOnly true only if the response should contain list of item ids (recommended items ids)
     * @param rcomListener object that implements DYRecommendationListenerItf interface (listener interface abstraction)
     * @return true if the recommendation request is valid, else false
     */
    public boolean sendRecommendationsRequest(String widgetId, DYPageContext rcomContext, boolean itemIDsOnly, DYRecommendationListenerItf rcomListener){
        JSONObject ctx;
        boolean ok = false;
        // rcomContext is checked before getContext() is called on it. A context whose JSON is null
        // makes the request invalid. rcomListener is passed on without a null check.
        if (mEngine.initialized() && rcomContext != null) {
            ctx = rcomContext.getContext();
            if (widgetId != null && ctx != null) {
                // true means the request was handed to the engine, not that recommendations have
                // arrived.
                ok = true;
                mEngine.getRecommendations(widgetId, ctx, itemIDsOnly, rcomListener);
            }
        }
        // Logged for rejected requests too.
        DYLogger.developer("DYApi sendRecommendationsRequest called with: ", widgetId, ", context: ", rcomContext, ", itemIDsOnly: ", itemIDsOnly);
        return ok;
    }

    /**
     *  can be useful when the user interacts with an item. Since recommendations are given according to dynamic algorithms
     *  and also affinities the app can set this affinities to provide a relevant response.
     * @param affinity JSONObject one or more pair of type , affinity_key : value
     * @return true if affinity is valid
     */
    public boolean setRecommendationAffinities(JSONObject affinity) {
        boolean ok = false;
        // A null affinity is rejected; an empty JSONObject is accepted.
        if (mEngine.initialized() && affinity != null) {
            ok = true;
            mEngine.setAffinities(affinity);
        }
        DYLogger.developer("DYApi setRecommendationAffinities called with: ", affinity);
        return ok;
    }

    /**
     * Sets an evaluator with its parameters.
     * @param evaluatorID id of the evaluator
     * @param itemIDs parameters of the evaluator
     * @param isActiveOnApp true to save the evaluator between sessions
     * @return true if the evaluator data is valid, else false
     */
    public boolean setEvaluator(String evaluatorID, JSONArray itemIDs, boolean isActiveOnApp){
        boolean ok = false;
        // Only evaluatorID is required; itemIDs may be null and is forwarded as given.
        if (mEngine.initialized() && evaluatorID != null) {
            ok = true;
            mEngine.setEvaluator(evaluatorID, itemIDs, isActiveOnApp);
        }
        DYLogger.developer("DYApi setEvaluator called with: ", evaluatorID, ", params: ", itemIDs, ", saveBetweenSessions: ", isActiveOnApp);
        return ok;
    }

    /**
     * Sets an evaluator with its parameters. This evaluator will not be saved between sessions.
     * @param evaluatorID id of the evaluator
     * @param itemIDs parameters of the evaluator
     * @return true if the evaluator data is valid, else false
     */
    public boolean setEvaluator(String evaluatorID, JSONArray itemIDs){
        // Passes false, so this evaluator is not saved between sessions.
        return setEvaluator(evaluatorID, itemIDs, false);
    }

    /**
     * The app shall use this method to track any clicks on recommended items.
     * @param widgetId String representing the widget where the clicked item is located within the app.
     * @param itemId ItemId of the clicked item.
     * @return true if item click is valid, false otherwise.
     */
    public boolean trackRecomItemClick(String widgetId, String itemId){
        boolean ok = false;
        // Both ids must be non-null; empty strings still pass.
        if (mEngine.initialized() && widgetId != null && itemId != null) {
            ok = true;
            mEngine.trackRcomClick(widgetId, itemId);
        }
        DYLogger.developer("DYApi trackRecomItemClick called with: ", widgetId, ", itemId: ", itemId);
        return ok;
    }

    /**
     * The app shall use this method to track real impressions of recommended items that were viewed by the user.
     * @param widgetId String representing the widget where the item is located within the app.
     * @param itemIds String[] ItemIds of the item to be tracked for impression.
     * @return true if item real impression is valid, false otherwise.
     */
    public boolean trackRecomItemRealImpression(String widgetId, String[] itemIds){
        boolean ok = false;
        // A null array is rejected but an empty one is forwarded; its elements are not checked.
        if (mEngine.initialized() && widgetId != null && itemIds != null) {
            ok = true;
            mEngine.trackRcomRealImpression(widgetId, itemIds);
        }
        DYLogger.developer("DYApi trackRecomItemRealImpression called with: ", widgetId, ", itemsId: ", itemIds);
        return ok;
    }

    /**
     * prints some logs relevant to developers
     * @param boolVal true to print the logs, false to remain silent.
     */
    public void enableDeveloperLogs(boolean boolVal){
		// Touches only the logger, so it works before and without initialization.
		DYLogger.setShowDeveloperLogs(boolVal);
	}

    /**
     * sets if the engine should track the user views.
     * @param boolVal true to track, false to NOT track.
     */
	public void setAutoPageViewsTracking(boolean boolVal){
		// Ignored before initialization; the flag is not kept for later.
		if (mEngine.initialized())
			mEngine.setAutoPageViewsTracking(boolVal);
	}
	
	//----------------------------Push notifications---------------------------\\
	
	public static void trackNotificationClick(Bundle bundle, Context context){
		// Static, so a notification tap can be reported even when no DYApi instance exists yet.
		if (bundle != null) {
			// getInt yields 0 when the key is missing, so the > 0 test skips cancelling for
			// bundles that carry no notification id.
			int notificationId = bundle.getInt("dyNotificationId");
            if (context != null && notificationId > 0) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }
			// The click report is attempted even when context is null or no notification was
			// cancelled.
			JSONObject notificationData = DYPushNotifHandler.extractDataForClickReport(bundle);
			if (notificationData != null)
				DYPushNotifHandler.sendReport(notificationData);	
		}
	}
	
	public void handlePushNotificationMessage(RemoteMessage remoteMessage, Context context){
		// Delegates to the push handler's own singleton and does not depend on this instance's
		// engine state.
		DYPushNotifHandler.getInstance().handlePushMessage(remoteMessage, context);
	}

    public boolean setPushNotificationId(String pushNotificationId) {
        boolean retVal = false;
        // A null id is rejected; an empty string is forwarded.
        if (mEngine.initialized() && pushNotificationId != null) {
            mEngine.setPushNotificationId(pushNotificationId);
            retVal = true;
        }
        return retVal;
    }

    public boolean subscribeToPushNotifications() {
        boolean retVal = false;
        if (mEngine.initialized()) {
            // Subscribe and unsubscribe share one engine call that differs only in the flag; true
            // is returned once the call is made.
            mEngine.subscribeToPushNotification(true);
            retVal = true;
        }
        return retVal;
    }

    public boolean unSubscribeFromPushNotifications() {
        boolean retVal = false;
        if (mEngine.initialized()) {
            mEngine.subscribeToPushNotification(false);
            retVal = true;
        }
        return retVal;
    }

}
