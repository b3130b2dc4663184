package com.velbevik.tools;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Display texts for walking times and dates in the app language. */
public final class DistanceFormatter {

    private DistanceFormatter() {
    }

    /** "12 min" ("" below one minute); {@code walking} marks a walking time. */
    public static String formatDistance(final int minutes, final boolean walking, final Context context) {
        return minutes < 1 ? "" : String.format(AppSettings.getLocale(context), "%d min", minutes);
    }

    /** Medium date format of the app language. */
    public static SimpleDateFormat getDateFormat(final Context context) {
        final Locale locale = AppSettings.getLocale(context);
        final DateFormat f = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        return f instanceof SimpleDateFormat ? (SimpleDateFormat) f : new SimpleDateFormat("d MMM yyyy", locale);
    }
}
