package com.velbevik.api;

import android.content.Context;

import com.velbevik.config.ApiConfig2;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.f.http.HttpClient;
import com.velbevik.tools.ErrorLogger;

import org.json.JSONArray;

/**
 * The user's POI reviews of a voyage on the trip service.
 */
public final class RemoteApi extends AuthHeaders {

    /** Body: JSON array of reviews (id, user_poi_id, text, rating, updated_at). */
    public static ApiResponse<String> fetchUserReviews(int voyageId, Context context) {
        return MediaApi.get(url(voyageId), context);
    }

    /** Body: JSON array with one {"&lt;user_poi_id&gt;": reviewId} per review sent. */
    public static ApiResponse<String> sendUserReviews(int voyageId, JSONArray reviews, Context context) {
        try {
            return HttpClient.sendRequest(url(voyageId), reviews.toString(), jsonHeaders(context), "POST", context);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return null;
        }
    }

    private static String url(int voyageId) {
        return String.format(ApiConfig2.LOCALE, "%s/voyages/%d/user_reviews", MediaApi.BASE, voyageId);
    }
}
