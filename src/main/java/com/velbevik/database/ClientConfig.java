package com.velbevik.database;

import com.velbevik.dao.SqlDatabase;

/** Options the agency (the voyage's group) turned on for its travellers. */
public final class ClientConfig {

    private ClientConfig() {
    }

    /** True when the voyage's group has an active "tracking" ancillary. */
    public static boolean isTrackingEnabled(int voyageId, SqlDatabase db) {
        return db.hasRows("ZGROUPANCILLARY JOIN ZANCILLARY ON ZANCILLARY.ZIDMTRIP=ZGROUPANCILLARY.ZANCILLARY",
                "ZANCILLARY.ZTYPE='tracking' AND ZANCILLARY.ZISACTIVE=1"
                        + " AND ZGROUPANCILLARY.ZGROUPID=(SELECT ZGROUPID FROM ZVOYAGE WHERE ZIDMTRIP=?)",
                new String[]{String.valueOf(voyageId)});
    }
}
