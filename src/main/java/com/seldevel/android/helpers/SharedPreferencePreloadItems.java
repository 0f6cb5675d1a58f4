/*
 * Persists a list of PreloadItemM as one Gson JSON array under the key "Bottom" in a private
 * preferences file. It follows the same whole-list read and write pattern as the cart store. Reads
 * drop duplicate entries and keep the first occurrence of each.
 */
package com.seldevel.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.seldevel.android.models.PreloadItemM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class SharedPreferencePreloadItems {

    public static final String PREFS_NAME = "PRELOAD_ITEMS";
    public static final String ITEMS = "Bottom";

    public SharedPreferencePreloadItems() {
        super();
    }

    public void savePreloadItems(Context context, List<PreloadItemM> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();
        // clear() wipes every key in the PRELOAD_ITEMS file before the single list is written
        // back.
        editor.clear();


        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(ITEMS, jsonFavorites);

        editor.apply();
    }


    /**
     * Returns null when nothing has been saved, so callers must check for it; a saved empty list
     * comes back as an empty list.
     */
    public List<PreloadItemM> getPreloadItems(Context context) {

        SharedPreferences settings;
        List<PreloadItemM> favorites = null;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if (settings.contains(ITEMS)) {
            String jsonFavorites = settings.getString(ITEMS, null);
            Gson gson = new Gson();
            PreloadItemM[] favoriteItems = gson.fromJson(jsonFavorites, PreloadItemM[].class);

            List<PreloadItemM> favoriteProducts = Arrays.asList(favoriteItems);
            favorites = new ArrayList<>(favoriteProducts);


            // Drop duplicates while keeping the original order
            LinkedHashSet<PreloadItemM> hs = new LinkedHashSet<>();
            // Duplicates are decided by PreloadItemM's equals and hashCode, and the LinkedHashSet
            // keeps the first occurrence in the stored order.
            hs.addAll(favorites);
            favorites.clear();
            favorites.addAll(hs);
        }

        return favorites;
    }

}
