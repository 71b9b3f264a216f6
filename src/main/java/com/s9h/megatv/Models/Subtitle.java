package com.s9h.megatv.Models;

/**
 * A subtitle track: its index and its name.
 */
public class Subtitle {
    private int subId;
    private String subName;

    public Subtitle(int subId, String subName) {
        this.subId = subId;
        this.subName = subName;
    }

    public int getSubId() {
        return subId;
    }

    public String getSubName() {
        return subName;
    }
}
