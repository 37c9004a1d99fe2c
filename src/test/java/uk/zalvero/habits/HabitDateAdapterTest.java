/*
 * Checks HabitDateAdapter's conversion to and from the SQL date string, its one-day steps forwards
 * and backwards, and its comparison by calendar day rather than by exact time. These are plain
 * JUnit tests, with no Robolectric runner.
 */
package uk.zalvero.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class HabitDateAdapterTest {

    @Test
    public void sqlStringRoundTripsAndNullIsRefused() {
        assertEquals("2012-03-05", new HabitDateAdapter("2012-03-05").getSqlString());
        // Pins the ordering integer this date yields.
        assertEquals(1120205, new HabitDateAdapter("2012-03-05").getDayOrderingInt());
        try {
            new HabitDateAdapter((String) null);
            fail("null accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void daysStepAcrossMonthAndYearEnds() {
        // Each pair is a day and the day after it. The pairs cover a leap-year February, a
        // common-year February, a 30-day month and a year end. Each pair is walked forwards with
        // incrementDay and back again with decrementDate.
        String[][] steps = {
            {"2012-02-28", "2012-02-29"}, {"2012-02-29", "2012-03-01"}, {"2013-02-28", "2013-03-01"},
            {"2012-04-30", "2012-05-01"}, {"2012-12-31", "2013-01-01"}};
        for (String[] step : steps) {
            HabitDateAdapter date = new HabitDateAdapter(step[0]);
            date.incrementDay();
            assertEquals(step[1], date.getSqlString());
            date = new HabitDateAdapter(step[1]);
            date.decrementDate();
            assertEquals(step[0], date.getSqlString());
        }
    }

    @Test
    public void orderFollowsTheCalendarDay() {
        HabitDateAdapter newYearsEve = new HabitDateAdapter("2012-12-31");
        HabitDateAdapter newYear = new HabitDateAdapter("2013-01-01");
        // Five hours past newYear's time value is still the same calendar day, so it must compare
        // as 0 and count as equal.
        HabitDateAdapter laterThatDay = new HabitDateAdapter(newYear.time() + 5 * 60 * 60 * 1000);
        assertEquals(-1, newYearsEve.compareTo(newYear));
        assertEquals(1, newYear.compareTo(newYearsEve));
        assertEquals(0, newYear.compareTo(laterThatDay));
        assertTrue(newYear.equals(laterThatDay));
        assertFalse(newYear.equals(null));
        assertTrue(newYearsEve.isLessThanOrEqualTo(newYear));
        assertTrue(newYear.isLessThanOrEqualTo(laterThatDay));
        assertFalse(newYear.isLessThanOrEqualTo(newYearsEve));
    }
}
