/*
 * Callback pair for starting a movie search by text and category, and signalling it finished.
 */
package com.s9h.megatv;

public interface SearchMovieListener {
    void onSearch(String text, String specificCat);

    void onSearchDone();
}
