/*
 * Checks Utils' date helpers and Utilities' player timer helpers with fixed inputs, including
 * empty, zero and unknown values.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeAndDateHelpersTest {

    @Test
    public void publishDatesAndDayCounts() {
        Utils utils = new Utils();
        // The date part is turned into day/month/year without leading zeros and the time is
        // dropped.
        assertEquals("3/2/2020", utils.getPublishDate("2020-02-03 12:30:00"));
        assertEquals("", utils.getPublishDate(""));
        assertEquals(0, utils.getDaysBetweenDates("3/2/2020", "3/2/2020"));
        assertEquals(1, utils.getDaysBetweenDates("31/12/2019", "1/1/2020"));
        assertEquals(7, utils.getDaysBetweenDates("26/3/2021", "2/4/2021"));
        assertEquals(-1, utils.getDaysBetweenDates("", "1/1/2020"));
    }

    @Test
    public void timerLabelsAndProgress() {
        Utilities utilities = new Utilities();
        assertEquals("0:00", utilities.milliSecondsToTimer(0));
        // 65,999 ms gives 1:05: seconds are cut, not rounded.
        assertEquals("1:05", utilities.milliSecondsToTimer(65_999));
        assertEquals("1:00:05", utilities.milliSecondsToTimer(3_605_000));
        assertEquals("0:00", utilities.milliSecondsToTimer(-9_223_372_036_854_775_807L)); // unknown duration
        assertEquals(25, utilities.getProgressPercentage(30_000, 120_000));
        // A zero total gives 0, not a division error.
        assertEquals(0, utilities.getProgressPercentage(30_000, 0));
        // The reverse of the percentage above: 25% of 120,000 ms is 30,000 ms.
        assertEquals(30_000, utilities.progressToTimer(25, 120_000));
    }
}
