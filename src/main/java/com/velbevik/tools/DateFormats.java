package com.velbevik.tools;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Fresh (not thread-shared) formats for server dates and times. */
public final class DateFormats {

    private DateFormats() {
    }

    /** Server date "yyyy-MM-dd", in GMT like the stored dates. */
    public static SimpleDateFormat dateFormat() {
        final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    public static SimpleDateFormat dateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static SimpleDateFormat timeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.US);
    }
}
