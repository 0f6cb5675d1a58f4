package com.seldevel.android.adapters;

import android.content.Context;
import android.graphics.Typeface;

import com.seldevel.android.windelbar.App_Seldevel;

/**
 * Access to the app's typefaces, which App_Seldevel loads once from the assets.
 */
public class TypefaceUtils {

    /**
     * The shared semibold typeface, loaded when the application starts.
     */
    public static Typeface semibold(Context context) {
        return App_Seldevel.openSansSemiBold;
    }
}
