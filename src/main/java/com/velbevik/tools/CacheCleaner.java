package com.velbevik.tools;

import android.content.Context;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.TripSession;
import com.velbevik.offline.FileStorage;

import java.io.File;

/** Drops cached guide and trip state after guides, packages or maps change. */
public final class CacheCleaner {

    private CacheCleaner() {
    }

    /** Forgets the kept trip session, so the next read loads it from the database. */
    public static void reset() {
        TripSession.reset();
    }

    /** Drops the guide-dependent caches; {@code deleteImages} also empties the image cache folder. */
    public static void clear(final Context context, final boolean deleteImages) {
        DebugLog.getInstance(context).refresh(context);
        if (deleteImages) {
            FileUtils.deleteRecursively(new File(FileStorage.getInstance(context).imageCache));
        }
    }

    /** Id of the current trip, -1 when there is none. */
    public static int getTripId(final SqlDatabase db) {
        final TripSession session = TripSession.getCurrentSession(db);
        return session == null ? -1 : session.tripId;
    }
}
