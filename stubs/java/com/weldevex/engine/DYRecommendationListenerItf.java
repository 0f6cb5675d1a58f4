package com.weldevex.engine;

import org.json.JSONArray;

/**
 * Stand-in for the personalisation SDK's recommendation callback, which no registry serves.
 */
public interface DYRecommendationListenerItf {

    /**
     * Called on the SDK's HTTP thread with the "slots" array of the answer, or null when the
     * request failed or the answer had no slots.
     */
    void onRecommendationResult(JSONArray slots);
}
