package org.galbetec.util.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class DateUtilTest {

    @Test
    void lastDayFromGoesBackToThatWeekdayAndLeavesTheCallersDate() {
        Calendar wednesday = new GregorianCalendar(2026, Calendar.DECEMBER, 9);
        Calendar monday = DateUtil.getLastDayFrom(Calendar.MONDAY, wednesday);
        assertEquals(7, monday.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, wednesday.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, DateUtil.getLastDayFrom(Calendar.WEDNESDAY, wednesday).get(Calendar.DAY_OF_MONTH));
        assertTrue(DateUtil.isInWeekEnd(new GregorianCalendar(2026, Calendar.DECEMBER, 12)));
        assertFalse(DateUtil.isInWeekEnd(wednesday));
    }
}
