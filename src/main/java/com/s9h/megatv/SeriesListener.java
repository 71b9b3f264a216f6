package com.s9h.megatv;

/**
 * Receives either the chosen episode string or a cancel from the episode picker.
 */
public interface SeriesListener {
    void onCancelSerie();

    void onOpenSerie(String episodes);
}
