package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** The period bounds the statistics screen charts, and the day counts its averages divide by. */
public class StatisticsRangesTest {
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US); // weeks start on Sunday
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static Date at(int year, int month, int day, int hour, int minute, int second, int ms) {
        Calendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, ms);
        return calendar.getTime();
    }

    private static void assertRange(List<Date> range, Date start, Date end) {
        assertEquals(start, range.get(0));
        assertEquals(end, range.get(1));
    }

    @Test
    public void weekMonthAndYearBounds() {
        // a Wednesday afternoon: Sunday 00:00 to Saturday 23:59:59.999
        assertRange(AppUtils.getWeekRange(at(2025, Calendar.MARCH, 12, 15, 30, 0, 0)),
                at(2025, Calendar.MARCH, 9, 0, 0, 0, 0), at(2025, Calendar.MARCH, 15, 23, 59, 59, 999));
        // the first day of the week is its own start; a week may span two years
        assertRange(AppUtils.getWeekRange(at(2024, Calendar.DECEMBER, 29, 0, 0, 0, 0)),
                at(2024, Calendar.DECEMBER, 29, 0, 0, 0, 0), at(2025, Calendar.JANUARY, 4, 23, 59, 59, 999));
        assertRange(AppUtils.getWeekRange(at(2025, Calendar.JANUARY, 4, 23, 59, 59, 999)),
                at(2024, Calendar.DECEMBER, 29, 0, 0, 0, 0), at(2025, Calendar.JANUARY, 4, 23, 59, 59, 999));
        // a leap February from its last day; a month of 31 days
        assertRange(AppUtils.getMonthRange(at(2024, Calendar.FEBRUARY, 29, 22, 0, 0, 0)),
                at(2024, Calendar.FEBRUARY, 1, 0, 0, 0, 0), at(2024, Calendar.FEBRUARY, 29, 23, 59, 59, 999));
        assertRange(AppUtils.getMonthRange(at(2025, Calendar.JANUARY, 31, 8, 0, 0, 0)),
                at(2025, Calendar.JANUARY, 1, 0, 0, 0, 0), at(2025, Calendar.JANUARY, 31, 23, 59, 59, 999));
        assertRange(AppUtils.getYearRange(at(2025, Calendar.JULY, 4, 12, 0, 0, 0)),
                at(2025, Calendar.JANUARY, 1, 0, 0, 0, 0), at(2025, Calendar.DECEMBER, 31, 23, 59, 59, 999));
        assertEquals(AppUtils.getWeekRange(new Date()), AppUtils.getDefaultRange());
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        assertEquals(0, AppUtils.daysBetween(at(2025, 2, 12, 0, 0, 0, 0).getTime(), at(2025, 2, 12, 23, 0, 0, 0).getTime()));
        assertEquals(1, AppUtils.daysBetween(at(2025, 2, 11, 23, 0, 0, 0).getTime(), at(2025, 2, 12, 1, 0, 0, 0).getTime()));
        // across the spring clock change (US, 9 March 2025) a week is still 7 days
        assertEquals(7, AppUtils.daysBetween(at(2025, 2, 5, 12, 0, 0, 0).getTime(), at(2025, 2, 12, 12, 0, 0, 0).getTime()));
    }

    @Test
    public void trackedDaysRunFromTheFirstLaunchDayToToday() {
        List<Date> thisWeek = AppUtils.getWeekRange(new Date());
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTime(thisWeek.get(0));
        end.setTime(thisWeek.get(1));
        long longAgo = AppUtils.getDateDaysAgo(400).getTime();
        // the days of this week from Sunday up to and including today
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), AppUtils.countTrackedDays(start, end, longAgo));
        // first launch today: one day, whatever the week
        assertEquals(1, AppUtils.countTrackedDays(start, end, System.currentTimeMillis() - 1000));
        // a whole past week counts 7; from the first launch day on (Thursday) only 3
        start.setTime(at(2025, 2, 9, 0, 0, 0, 0));
        end.setTime(at(2025, 2, 15, 23, 59, 59, 999));
        assertEquals(7, AppUtils.countTrackedDays(start, end, at(2025, 0, 1, 9, 0, 0, 0).getTime()));
        assertEquals(3, AppUtils.countTrackedDays(start, end, at(2025, 2, 13, 18, 0, 0, 0).getTime()));
        // a week before the first launch, or one to come, has none
        assertEquals(0, AppUtils.countTrackedDays(start, end, at(2025, 2, 16, 9, 0, 0, 0).getTime()));
        start.setTime(AppUtils.getDateDaysAgo(-8));
        end.setTime(AppUtils.getDateDaysAgo(-14));
        assertEquals(0, AppUtils.countTrackedDays(start, end, longAgo));
    }
}
