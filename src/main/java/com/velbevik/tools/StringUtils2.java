package com.velbevik.tools;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

/** Null-safe string helpers: emptiness tests, defaults, number parsing and small formatters. */
public final class StringUtils2 {

    private StringUtils2() {
    }

    public static boolean isEmpty(final CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(final Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(final Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(final CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isTrue(final Boolean b) {
        return b != null && b;
    }

    public static String nullToEmpty(final String s) {
        return s == null ? "" : s;
    }

    /** {@code s}, or {@code def} when s is null or empty. */
    public static String orDefault(final String s, final String def) {
        return isEmpty(s) ? def : s;
    }

    /** {@code s} parsed as a number, or {@code def} when empty or not a number. */
    public static double orDefault(final String s, final double def) {
        try {
            return isBlank(s) ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int orDefault(final String s, final int def) {
        try {
            return isBlank(s) ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** {@code i}, or {@code def} when i is null. */
    public static int orDefault(final Integer i, final int def) {
        return i == null ? def : i;
    }

    public static int toInt(final String s) {
        return orDefault(s, 0);
    }

    /** A number, or a number's text, as an int; {@code def} otherwise. */
    public static int toInt(final Object o, final int def) {
        return o instanceof Number ? ((Number) o).intValue() : orDefault(o == null ? null : o.toString(), def);
    }

    public static String toStr(final Object o) {
        return o == null ? null : o.toString();
    }

    /** Text for display: trimmed, "" for null. */
    public static String sanitize(final String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Where {@code day} lies against sorted day numbers: 0 without days, 1 before the first,
     * 2 after the last, 3 within.
     */
    public static int rangePosition(final int day, final Integer[] days) {
        if (days == null || days.length == 0) {
            return 0;
        }
        return day < days[0] ? 1 : day > days[days.length - 1] ? 2 : 3;
    }

    /** Trimmed, lower-case form used for key comparisons ("" for null). */
    public static String normalize(final String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    /** A time as "HH:mm" (drops seconds, pads the hour); other text is returned trimmed. */
    public static String normalizeTime(final String time) {
        if (time == null) {
            return "";
        }
        final String t = time.trim();
        final String[] parts = t.split(":");
        if (parts.length < 2) {
            return t;
        }
        try {
            return String.format(Locale.US, "%02d:%02d", Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (NumberFormatException e) {
            return t;
        }
    }

    /** A stable int id for a notification: the number itself, else a positive hash of the text. */
    public static int toNotificationId(final String id) {
        if (id == null) {
            return 0;
        }
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return id.hashCode() & 0x7fffffff;
        }
    }

    /** Ids joined with commas ("" for null). */
    public static String joinIds(final Collection<Integer> ids) {
        final StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (Integer id : ids) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }

    /** Byte count as readable text (B, KB, MB, GB). */
    public static String formatSize(final long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        final String[] units = {"KB", "MB", "GB", "TB"};
        double v = bytes;
        int u = -1;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(Locale.US, "%.1f %s", v, units[u]);
    }

    /** Icon-font glyph from its code ("f0e0", "0xf0e0", "\\uf0e0", "&#xf0e0;"); other text unchanged. */
    public static String decodeIcon(final String icon) {
        if (icon == null) {
            return "";
        }
        String hex = icon.trim();
        for (String prefix : new String[]{"&#x", "\\u", "0x", "u+", "U+"}) {
            if (hex.startsWith(prefix)) {
                hex = hex.substring(prefix.length());
                break;
            }
        }
        if (hex.endsWith(";")) {
            hex = hex.substring(0, hex.length() - 1);
        }
        if (hex.length() < 4 || !hex.matches("[0-9a-fA-F]+")) {
            return icon;
        }
        try {
            return new String(Character.toChars(Integer.parseInt(hex, 16)));
        } catch (IllegalArgumentException e) {
            return icon;
        }
    }

    /** Drops the references an array holds. */
    public static void clearArray(final Object[] array) {
        if (array != null) {
            Arrays.fill(array, null);
        }
    }
}
