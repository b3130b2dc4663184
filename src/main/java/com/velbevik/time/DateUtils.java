package com.velbevik.time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Day arithmetic on epoch milliseconds, between local time and GMT. */
public final class DateUtils {

    public static final long DAY = 24L * 60 * 60 * 1000;

    private DateUtils() {
    }

    /**
     * Moves a time between zones keeping its wall clock: {@code toGmt} true gives the GMT instant
     * showing the local wall-clock time of {@code t}, false the reverse.
     */
    public static long dayBoundary(final long t, final boolean toGmt) {
        final int offset = TimeZone.getDefault().getOffset(t);
        return toGmt ? t + offset : t - offset;
    }

    /** Start of the GMT day holding {@code t}. */
    public static long normalize(final long t) {
        return t - Math.floorMod(t, DAY);
    }

    /** Start of the day holding {@code t}: the local day when {@code local}, else the GMT day. */
    public static long normalize(final long t, final boolean local) {
        return local ? dayBoundary(normalize(dayBoundary(t, true)), false) : normalize(t);
    }

    /** Local midnight of the given day. */
    public static Date startOfDay(final Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Whole days from {@code from} to {@code to}. */
    public static long daysBetween(final long from, final long to) {
        return (to - from) / DAY;
    }

    public static long minutesBetween(final long from, final long to) {
        return (to - from) / (60 * 1000);
    }

    /** Now, shifted so that a local-time formatter shows the GMT wall-clock time. */
    public static Date nowGmt() {
        return new Date(dayBoundary(System.currentTimeMillis(), false));
    }
}
