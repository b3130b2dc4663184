package com.velbevik.generated;

import android.content.Intent;
import android.os.Bundle;

import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Branch link data from an {@link Intent}: the {@code "branch_data"} extra
 * as JSON, or else the {@code voyage_id}, {@code user_id} and {@code user_token}
 * extras.
 */
public final class BranchIntentParser {

    /**
     * Returns a {@link JSONObject} containing the recognized fields, or {@code null}
     * if the intent has no usable Branch payload.
     */
    public static JSONObject parseBranchIntent(Intent intent) {
        if (intent == null) return null;
        try {
            String branchData = intent.getStringExtra("branch_data");
            // A non-blank "branch_data" wins. If it is not valid JSON, the exception path returns
            // null without trying the separate extras.
            if (!StringUtils2.isBlank(branchData)) {
                return new JSONObject(branchData);
            }
            Bundle extras = intent.getExtras();
            // One non-blank extra is enough. Absent extras are left out, because org.json put with
            // a null value removes the key.
            if (extras != null &&
                    (!StringUtils2.isBlank(extras.getString("voyage_id"))
                            || !StringUtils2.isBlank(extras.getString("user_id"))
                            || !StringUtils2.isBlank(extras.getString("user_token")))) {
                return new JSONObject()
                        .put("voyage_id", extras.getString("voyage_id"))
                        .put("user_id", extras.getString("user_id"))
                        .put("user_token", extras.getString("user_token"));
            }
        } catch (JSONException e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    /**
     * Checks that the keys are present only, so an empty-string token still counts.
     */
    public static boolean hasUserCredentials(JSONObject o) {
        return o != null && o.has("user_id") && o.has("user_token");
    }
}
