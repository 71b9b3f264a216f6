/*
 * Bundles a renderer index, a group index into the given TrackGroupArray and a display label with
 * a selected-item index that starts at 0. The selected-item index is the only field that can
 * change after construction.
 */
package com.s9h.megatv;

import com.google.android.exoplayer2.source.TrackGroupArray;

public class ExoTrackClass {

    private int trackGroupIndex;
    private TrackGroupArray trackGroups;
    private int rendererIndex;
    private String mLabel;
    private int selectedItemIs;

    public ExoTrackClass(int trackGroupIndex, TrackGroupArray trackGroups, int rendererIndex, String label){
        this.trackGroupIndex = trackGroupIndex;
        this.trackGroups = trackGroups;
        this.rendererIndex = rendererIndex;
        this.mLabel = label;
        this.selectedItemIs = 0;
    }

    public int getTrackGroupIndex() {
        return trackGroupIndex;
    }

    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    public int getRendererIndex() {
        return rendererIndex;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getSelectedItemIs() {
        return selectedItemIs;
    }

    /**
     * Nothing here checks the value against the number of tracks in the group.
     */
    public void setSelectedItemIs(int selectedItemIs) {
        this.selectedItemIs = selectedItemIs;
    }
}
