package com.velbevik.tools;

import android.content.Context;

/** Formats with the app language's locale (digits and separators). */
public final class StringFormatter {

    private StringFormatter() {
    }

    public static String format(final Context context, final String format, final Object... args) {
        return String.format(AppSettings.getLocale(context), format, args);
    }
}
