package com.velbevik.view.fragment.travel;

import android.content.Context;

import org.json.JSONObject;

/**
 * Title of a travel item (transport, activity, destination) from its stored JSON.
 */
public final class ItemTitleBuilder {

    private ItemTitleBuilder() {
    }

    /**
     * The item's name or title, else its activity or transport type; "" when it has none.
     */
    public static String build(Context context, JSONObject item) {
        if (item == null) {
            return "";
        }
        String title = item.optString("name", item.optString("title"));
        if (title.isEmpty()) {
            JSONObject activity = item.optJSONObject("activities");
            title = activity != null ? activity.optString("name", activity.optString("activity_type"))
                    : item.optString("transport_type");
        }
        return title;
    }
}
