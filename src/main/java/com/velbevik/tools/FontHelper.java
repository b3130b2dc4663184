package com.velbevik.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;

/**
 * Typefaces of the texts and text icons. No font files are bundled, so the system families are
 * used (regular, bold, or those of a TextAppearance style).
 */
public final class FontHelper {

    private FontHelper() {
    }

    public static Typeface getTypeface(final Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getBoldTypeface(final Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    /** Typeface of the text icons. */
    public static Typeface getIconTypeface(final Context context) {
        return Typeface.DEFAULT;
    }

    /** Typeface of the ancillary category icons. */
    public static Typeface getAncillaryTypeface(final Context context) {
        return Typeface.DEFAULT;
    }

    /** Family and style of a TextAppearance style. */
    public static Typeface getTypeface(final int textAppearance, final Context context) {
        final TypedArray a = context.obtainStyledAttributes(textAppearance, new int[]{android.R.attr.textStyle, android.R.attr.fontFamily});
        try {
            final String family = a.getString(1);
            return Typeface.create(family, a.getInt(0, Typeface.NORMAL));
        } finally {
            a.recycle();
        }
    }
}
