package com.s9h.megatv.Models;

/**
 * An audio track: its index and its name.
 */
public class AudioTrack {
    private int audioId;
    private String audioName;

    public AudioTrack(int audioId, String audioName) {
        this.audioId = audioId;
        this.audioName = audioName;
    }

    public int getAudioId() {
        return audioId;
    }

    public String getAudioName() {
        return audioName;
    }
}
