/*
 * Pulls the expense list for the main voyage from the server and stores it locally, then records
 * when that happened. Nothing runs unless both the main voyage id and the signed-in user id are
 * positive, and in that case the listener is not called.
 */
package com.velbevik.dao.services.sync;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.velbevik.api.ExpenseApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.VoyageQueries;
import com.velbevik.database.writer.ExpenseWriter;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.tools.AppSettings;

public final class ExpenseSync {
    public static void syncExpenses(Context context, TransferListener listener) throws org.json.JSONException {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        int tripId = VoyageQueries.getMainVoyageId(db);

        AppSettings settings = AppSettings.getInstance(context);
        if (tripId > 0 && settings.getUserInfo(context).id > 0) {
            ApiResponse response = ExpenseApi.fetchExpenses(tripId, context);
            // A missing or failed response reports -1 to the listener and leaves the last-fetch
            // time untouched, so the old timestamp stays in place.
            if (response == null || !response.isSuccessful()) {
                listener.onError(-1, null);
                return;
            }

            ExpenseWriter.saveExpenses(db, new org.json.JSONObject((String) response.body), tripId,
                    settings.getUserInfo(context).id, context);
            settings.putLong("LAST_EXPENSE_FETCH", System.currentTimeMillis());
        }
    }
}
