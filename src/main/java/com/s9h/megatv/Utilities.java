package com.s9h.megatv;

import java.util.Locale;

/**
 * Time labels and progress values for the players' seek bars.
 */
public class Utilities {

    /**
     * "M:SS", or "H:MM:SS" from one hour on; a negative (unknown) time shows as "0:00".
     */
    public String milliSecondsToTimer(long milliSeconds) {
        long seconds = Math.max(milliSeconds, 0) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * Percent of total reached at current; 0 when the total is not known.
     */
    public int getProgressPercentage(long currentMs, long totalMs) {
        if (totalMs <= 0) {
            return 0;
        }
        return (int) (currentMs * 100 / totalMs);
    }

    /**
     * Seek-bar percent to a position in ms.
     */
    public int progressToTimer(int progress, long totalMs) {
        return (int) (totalMs * progress / 100);
    }
}
