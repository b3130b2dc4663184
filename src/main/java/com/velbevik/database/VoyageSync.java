package com.velbevik.database;

import com.velbevik.dao.SqlDatabase;

/** Brings what follows the main voyage up to date after a voyage changed. */
public final class VoyageSync {

    private VoyageSync() {
    }

    /** When the voyage is the main one, its journal becomes the current journal. */
    public static void refresh(int voyageId, SqlDatabase db) {
        if (voyageId > 0 && voyageId == VoyageQueries.getMainVoyageId(db)) {
            GroupSync.sync(db);
        }
    }
}
