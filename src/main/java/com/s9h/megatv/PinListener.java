package com.s9h.megatv;

/**
 * Receives the PIN typed into PinDialog, or a cancel. The listener compares the PIN itself.
 */
public interface PinListener {
    void onApplyPin(String pin);

    void onCancelPin();
}
