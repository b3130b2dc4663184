package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * HTML page for a travel item: one line per filled value of its stored JSON, nested objects
 * (such as "activities") as their own block.
 */
public final class ItemHtmlBuilder {

    private ItemHtmlBuilder() {
    }

    public static String build(JSONObject item, Context context) {
        StringBuilder html = new StringBuilder("<html><body>");
        append(item, html);
        return html.append("</body></html>").toString();
    }

    private static void append(JSONObject item, StringBuilder html) {
        if (item == null) {
            return;
        }
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = item.opt(key);
            if (value instanceof JSONObject) {
                html.append("<h4>").append(label(key)).append("</h4>");
                append((JSONObject) value, html);
            } else if (value instanceof JSONArray || value == null || value == JSONObject.NULL
                    || "id".equals(key) || value.toString().isEmpty()) {
                continue;
            } else {
                html.append("<p><b>").append(label(key)).append("</b>: ")
                        .append(TextUtils.htmlEncode(value.toString())).append("</p>");
            }
        }
    }

    /** "departure_date" -> "Departure date". */
    private static String label(String key) {
        String text = key.replace('_', ' ');
        return TextUtils.htmlEncode(text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1));
    }
}
