package com.seldevel.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.seldevel.android.windelbar.App_Seldevel;

/**
 * Hides the soft keyboard.
 */
public class KeyboardHelper {

    /**
     * Hides the keyboard of the activity's focused view.
     */
    public static void hideKeyboard(Activity activity) {
        App_Seldevel.hideKeyboard(activity);
    }

    /**
     * Hides the keyboard opened for the window the given view belongs to.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
