package com.s9h.megatv.Models;

/**
 * A season number and how many episodes it has.
 */
public class SeasonInfo {
    private int seasonNumber;
    private int episodesCount;

    public SeasonInfo(int seasonNumber, int episodesCount) {
        this.seasonNumber = seasonNumber;
        this.episodesCount = episodesCount;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public int getEpisodesCount() {
        return episodesCount;
    }
}
