/*
 * Groups the episodes of one season in insertion order. episodeCount is a separately stored
 * number, not derived from the list, so adding episodes does not change it.
 */
package com.s9h.megatv.Models;

import java.io.Serializable;
import java.util.Vector;

public class
SeasonChannels implements Serializable {
    private Vector<EpisodeChannels> episodeChannels = new Vector<EpisodeChannels>();
    private int episodeCount;

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public SeasonChannels() {

    }

    public void addEpisode(EpisodeChannels e) {
        episodeChannels.add(e);
    }

    public Vector<EpisodeChannels> getEpisodes() {
        return episodeChannels;
    }

}
