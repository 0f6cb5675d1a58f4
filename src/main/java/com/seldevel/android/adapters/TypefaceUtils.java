package com.seldevel.android.adapters;

import android.content.Context;
import android.graphics.Typeface;

import com.seldevel.android.windelbar.App_Seldevel;

/**
 * Access to the app's typefaces, which App_Seldevel loads once from the assets.
 */
public class TypefaceUtils {

    private static final String SEMIBOLD_ASSET = "sans/openemibold.ttf";

    /**
     * The shared semibold typeface. Before the application has loaded it, it is loaded here from
     * the same asset and kept in App_Seldevel for everyone else.
     */
    public static Typeface semibold(Context context) {
        if (App_Seldevel.openSansSemiBold == null) {
            App_Seldevel.openSansSemiBold = Typeface.createFromAsset(context.getAssets(), SEMIBOLD_ASSET);
        }
        return App_Seldevel.openSansSemiBold;
    }
}
