package com.velbevik.tools;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage analytics: events and the user properties sent with them. No analytics SDK is linked, so
 * events go to logcat with the current user properties.
 */
public final class AnalyticsTracker {

    private static final String TAG = "Analytics";
    private static final Map<String, String> userProperties = new HashMap<>();

    private AnalyticsTracker() {
    }

    private static synchronized void setProperty(final String name, final String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public static void setUserId(final Context context, final String userId) {
        setProperty("user_id", userId);
    }

    /** A negative id clears it. */
    public static void setUserId(final Context context, final int userId) {
        setProperty("user_id", userId < 0 ? null : String.valueOf(userId));
    }

    public static void setUserTag(final Context context, final String tag) {
        setProperty("user_tag", tag);
    }

    public static void setUserProfile(final Context context, final String profile) {
        setProperty("user_profile", profile);
    }

    /** A negative id clears it. */
    public static void setGroupId(final Context context, final int groupId) {
        setProperty("group_id", groupId < 0 ? null : String.valueOf(groupId));
    }

    public static void setGroupName(final Context context, final String name) {
        setProperty("group_name", name);
    }

    public static synchronized void logEvent(final Context context, final String name, final Bundle params) {
        Log.i(TAG, name + " " + params + " " + userProperties);
    }
}
