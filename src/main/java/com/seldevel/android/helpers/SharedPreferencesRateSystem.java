/*
 * Keeps two independent rating-prompt values, a string answer and a boolean stop flag, each in its
 * own private preferences file, through static set and get pairs that take any Context.
 */
package com.seldevel.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Used for store the customer rate answer 
 */
public class SharedPreferencesRateSystem {

    private static final String PREFS_NAME = "rateSystemCheck";
    private static final String PREFS_KEY = "valueRateSystemCheck";
    
    /**
     * A second file name, so the stop flag is stored and read apart from the answer.
     */
    private static final String PREFS_NAME_STOP_SHOW = "rateSystemCheckStop";
    private static final String PREFS_KEY_STOP_SHOW = "valueRateSystemCheckStop";

    /**
     * Returns the result of commit(), which is true when the write reached storage.
     */
    public static boolean setPreferenceRate(Context ctx, String value) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_KEY, value);
        return editor.commit();                
    }
    
    public static String getPreferenceRate(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to the string "0" when no answer was ever saved.
        return settings.getString(PREFS_KEY,"0");
    }
    
    public static boolean setPreferenceRateStop(Context ctx, boolean value) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME_STOP_SHOW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_KEY_STOP_SHOW, value);
        return editor.commit();                
    }
    
    /**
     * Returns false until setPreferenceRateStop has stored a value.
     */
    public static boolean getPreferenceRateStop(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME_STOP_SHOW, Context.MODE_PRIVATE);
        return settings.getBoolean(PREFS_KEY_STOP_SHOW,false);
    }
}
