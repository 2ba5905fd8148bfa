/*
 * Content provider for recent search queries, whose rows the ad keyword lookup and the tests read
 * back.
 */
package me.belratro.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * The app's recent searches, saved with SearchRecentSuggestions.
 */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "me.belratro.provider.MySuggestionProvider";
    /**
     * Query-only mode keeps just the query text per row, with no second description line.
     */
    public static final int MODE = DATABASE_MODE_QUERIES;

    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
