package com.s9h.megatv;

/**
 * Told by StalkerClient when its sign-in job ends.
 */
public interface StalkerThreadListener {
    void setConnecting(boolean value);
}
