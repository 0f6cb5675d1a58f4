/*
 * A recent-search suggestions provider whose authority is its own fully qualified class name and
 * which stores only query text.
 */
package com.seldevel.android.helpers;

import android.content.SearchRecentSuggestionsProvider;

public class SampleRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public final static String AUTHORITY = SampleRecentSuggestionsProvider.class.getName();

    public final static int MODE = DATABASE_MODE_QUERIES;

    public SampleRecentSuggestionsProvider() {
        // setupSuggestions must run in the constructor, and AUTHORITY must match the provider's
        // authority declared in the manifest.
        setupSuggestions(AUTHORITY, MODE);
    }
}
