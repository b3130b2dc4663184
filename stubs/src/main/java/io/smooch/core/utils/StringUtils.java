package io.smooch.core.utils;

/** Stand-in for the Smooch chat SDK (io.smooch:core): string checks. */
public final class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
