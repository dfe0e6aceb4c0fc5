/*
 * Checks TimeUtil.convertLongToString: a moment from today shows as hours and minutes, and a
 * moment from another day shows as its date.
 */
package com.ralrerio.mca.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The call time the call-back-later notification shows (J9). */
public class TimeUtilTest {
    @Test
    public void todayShowsTheHourAndAnotherDayItsDateEvenOnTheSameDayOfTheMonth() {
        long now = System.currentTimeMillis();
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), TimeUtil.convertLongToString(now));
        // One calendar month back usually lands on the same day of the month. Its day number then
        // matches today's, so only the month or year can tell the call is not from today.
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        assertEquals(TimeUtil.convertLongToDate(monthAgo.getTimeInMillis()),
                TimeUtil.convertLongToString(monthAgo.getTimeInMillis()));
    }
}
