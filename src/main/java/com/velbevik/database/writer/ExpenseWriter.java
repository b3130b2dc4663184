package com.velbevik.database.writer;

import android.content.Context;

import com.velbevik.dao.SqlDatabase;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the expenses fetched for a voyage and user. The schema has no expense table, so the
 * server's JSON is stored as the file expenses_<tripId>_<userId>.json in the app's files dir.
 */
public final class ExpenseWriter {

    public static void saveExpenses(SqlDatabase db, JSONObject expenses, int tripId, int userId, Context context) {
        File file = new File(context.getFilesDir(), "expenses_" + tripId + "_" + userId + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(expenses.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
