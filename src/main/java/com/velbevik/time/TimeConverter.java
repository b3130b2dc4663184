package com.velbevik.time;

import java.util.TimeZone;

/** Converts stored GMT dates to the local wall clock and back. */
public final class TimeConverter {

    private TimeConverter() {
    }

    /**
     * {@code toLocal} true: a GMT-stored time to the instant showing the same wall clock locally;
     * false: a local time to the GMT instant with the same wall clock.
     */
    public static long convert(final long t, final boolean toLocal) {
        final int offset = TimeZone.getDefault().getOffset(t);
        return toLocal ? t - offset : t + offset;
    }

    public static long secondsBetween(final long from, final long to) {
        return (to - from) / 1000;
    }
}
