package com.velbevik.config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The locale URLs, keys and log lines are formatted with, so digits never follow the device
 * locale; and the guide picture URLs.
 */
public final class ApiConfig2 {

    public static final Locale LOCALE = Locale.US;

    public static String getPictureUrl(int fileId, String fileName) {
        return String.format(LOCALE, "https://data.travelguide.example/pictures/%d/%s", fileId, encodeFileName(fileName));
    }

    /** URL-encodes a file name for a path segment (spaces as %20). */
    public static String encodeFileName(String fileName) {
        try {
            return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return fileName;
        }
    }
}
