package com.velbevik.dao.model.entity;

import java.util.Map;

/** A file of a guide handled by a download step (ZDATADOWNLOAD row). */
public class PendingDownload {
    /** Guide sku (ZSKU). */
    public String guideDirectory;
    /** Kind of file, e.g. "poi_pictures" or "index" (ZFILE). */
    public String type;
    /** Server id of the item the file belongs to (ZIDMTRIP). */
    public int itemId;
    public int parentId;
    public String path;
    /** When the file was handled, -1 when it failed. */
    public long createdAt;
    public boolean done;

    public static String key(String type, int itemId) {
        return type + ":" + itemId;
    }

    /**
     * True when no record of type/itemId for the guide exists, or when it was handled before
     * minCreatedAt (failures carry -1).
     */
    public static boolean needsDownload(Map<String, PendingDownload> handled, long minCreatedAt, int parentId, String type, String path, int kind, int itemId, boolean done, String guideDirectory) {
        PendingDownload record = handled == null ? null : handled.get(key(type, itemId));
        return record == null || !guideDirectory.equals(record.guideDirectory) || record.createdAt < minCreatedAt;
    }
}
