package com.velbevik.api;

import android.content.Context;

import com.velbevik.config.ApiConfig2;
import com.velbevik.f.http.ApiResponse;

/**
 * The expenses of a voyage; the body is a JSON object.
 */
public final class ExpenseApi extends AuthHeaders {

    public static ApiResponse<String> fetchExpenses(int tripId, Context context) {
        return MediaApi.get(String.format(ApiConfig2.LOCALE, "%s/voyages/%d/expenses", MediaApi.BASE, tripId), context);
    }
}
