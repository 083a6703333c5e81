/*
 * Splits millisecond durations into day, hour, minute and second parts, finds the local-midnight
 * start of a day, tests whether a moment falls today or tomorrow, and rounds a future time up to a
 * minute step.
 */
package com.caldalio.umabase.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This utility class contains useful time oriented methods
 */
public class TimeUtils 
{
	/** Number of milliseconds in a minute */
    public static final long MILLIS_IN_A_MINUTE = 60 * 1000;
    public static final long MILLIS_IN_A_HOUR = 60 * MILLIS_IN_A_MINUTE;
    public static final long MILLIS_IN_A_DAY = 24 * MILLIS_IN_A_HOUR;

    public static int ms2days(long ms)
    {
        return (int) (ms / MILLIS_IN_A_DAY);
    }

    /**
     * Negative input is clamped to 0, and each part is taken from what remains after the larger
     * ones. Example: 90061000 ms gives {1, 1, 1, 1}.
     */
    public static int [] ms2DHMS(long ms)
    {
        if (ms < 0)
            ms = 0;

        int [] t = new int [4];

        t[0] = ms2days(ms);
        long rem = (ms - t[0] * MILLIS_IN_A_DAY);
        t[1] = (int) (rem / MILLIS_IN_A_HOUR);

        rem = (rem - t[1] * MILLIS_IN_A_HOUR);
        t[2] = (int) (rem / MILLIS_IN_A_MINUTE);

        rem = (rem - t[2] * MILLIS_IN_A_MINUTE);
        t[3] = (int) (rem / 1000);

        return t;
    }

    /**
     * Hours do not wrap at a day: 90061000 ms gives {25, 1, 1}.
     */
    public static int [] ms2HMS(long ms)
    {
        if (ms < 0)
            ms = 0;

        int [] t = new int [3];

        t[0] = (int) (ms / MILLIS_IN_A_HOUR);
        long rem = ms - (t[0] * MILLIS_IN_A_HOUR);
        t[1] = (int) (rem / MILLIS_IN_A_MINUTE);

        rem = (rem - t[1] * MILLIS_IN_A_MINUTE);
        t[2] = (int) (rem / 1000);

        return t;
    }

    public static long [] getTodayBounds()
    {
        return getDayBounds(new GregorianCalendar());
    }

    /**
     * Mutates c to midnight in its own time zone. The end bound is the start plus MILLIS_IN_A_DAY,
     * and isToday and isTomorrow treat it as exclusive.
     */
    public static long [] getDayBounds(Calendar c)
    {
        long [] b = new long [2];

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        b[0] = c.getTimeInMillis();
        b[1] = b[0] + MILLIS_IN_A_DAY;

        return b;
    }

    public static boolean isToday(long ms)
    {
        long [] b = getTodayBounds();
        return ms >= b[0] && ms < b[1];
    }

    public static boolean isTomorrow(long ms)
    {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        long [] b = getDayBounds(tomorrow);

        return ms >= b[0] && ms < b[1];
    }

    /**
     * Adds the offset, then rounds up to the next minute of the hour that is a multiple of
     * roundStep; seconds are kept. Example: at 10:07 with 10 and 15, 10:17 leaves a remainder of
     * 2, so 13 minutes are added, giving 10:30.
     */
    public static Date getRoundedFutureTime(int minutesInFuture, int roundStep)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesInFuture);

        int minutesSinceLastRoundTime = c.get(Calendar.MINUTE) % roundStep;

        if (minutesSinceLastRoundTime > 0)
            c.add(Calendar.MINUTE, roundStep - minutesSinceLastRoundTime);

        return c.getTime();
    }

    /**
     * Same rounding, applied in place to c.
     */
    public static void getRoundedFutureTime(Calendar c, int minutesInFuture, int roundStep)
    {
        c.add(Calendar.MINUTE, minutesInFuture);

        int minutesSinceLastRoundTime = c.get(Calendar.MINUTE) % roundStep;

        if (minutesSinceLastRoundTime > 0)
            c.add(Calendar.MINUTE, roundStep - minutesSinceLastRoundTime);
    }

    /**
     * getActualMaximum accounts for month length and leap years.
     */
    public static boolean isLastDayOfMonth(Calendar c)
    {
        return (c.getActualMaximum(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH));
    }
}
