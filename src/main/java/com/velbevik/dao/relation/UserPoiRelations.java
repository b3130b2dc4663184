package com.velbevik.dao.relation;

import android.content.ContentValues;

import com.velbevik.dao.SqlDatabase;

/** POIs a user POI points to (ZUSER_POI_RELATIONS), in order. */
public final class UserPoiRelations {

    private UserPoiRelations() {
    }

    public static void save(int poiShareId, int relatedPoiId, int order, SqlDatabase db) {
        ContentValues values = new ContentValues();
        values.put("ZPOI_SHARE_ID", poiShareId);
        values.put("ZMODEL_ID", relatedPoiId);
        values.put("ZORDER", order);
        db.insert("ZUSER_POI_RELATIONS", values);
    }
}
