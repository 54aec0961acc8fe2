/*
 * Checks milliSecondsToTimer at zero, padded seconds, 659999 ms truncating to 10:59, and a value
 * with hours.
 */
package com.renroren.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class My_UtilsTest {

    @Test
    public void timerPadsSecondsAndShowsHoursOnlyWhenThereAreAny() {
        assertEquals("0:00", My_Utils.milliSecondsToTimer(0));
        assertEquals("3:05", My_Utils.milliSecondsToTimer(185000));
        assertEquals("10:59", My_Utils.milliSecondsToTimer(659999));
        assertEquals("1:02:05", My_Utils.milliSecondsToTimer(3725000));
    }
}
