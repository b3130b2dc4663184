package com.velbevik.database;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velbevik.dao.DaoManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/** The backend stand-in's seed data (stubs/backend/data) for the data-layer tests (backend: BackendRule). */
final class SeedData {

    private SeedData() {
    }

    /** Downloads the guide packages (Guides_data_android/<sku>/data.json) into the database. */
    static void downloadGuides(Context context, String... skus) {
        for (String sku : skus) {
            assertTrue(sku, DaoManager.from(context).downloadPackage(new String[]{"en"}, sku, false, null, false, false,
                    false, false, null, null, new double[]{0, 1}));
        }
    }

    /** The seed voyage with the id, as get_voyage gives it: {"voyage": {...}}. */
    static JSONObject voyage(int id) throws Exception {
        JSONArray voyages = new JSONArray(backend.Backend.datesFromToday(new String(Files.readAllBytes(new File("stubs/backend/data/voyages.json").toPath()), "UTF-8")));
        for (int i = 0; i < voyages.length(); i++) {
            if (voyages.getJSONObject(i).getInt("id") == id) {
                return new JSONObject().put("voyage", voyages.getJSONObject(i));
            }
        }
        throw new IllegalArgumentException("no seed voyage " + id);
    }
}
