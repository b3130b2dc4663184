package com.velbevik.database;

import com.velbevik.dao.SqlDatabase;

/** Where a guide's city routing databases are downloaded from. */
public final class DownloadUrls {

    private DownloadUrls() {
    }

    /** Street (or metro) routing database of the guide's first city. */
    public static String getDatabaseUrl(SqlDatabase db, String guideSku, boolean street) {
        return "https://data.travelguide.example/Guides_data_android/" + CityQueries.findCitySku(db, guideSku)
                + (street ? "/street_r_db" : "/metro_r_db");
    }
}
