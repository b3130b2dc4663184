package com.velbevik.dao.model;

/** A POI sent by the server, stored in ZPOI. */
public class PoiItem {
    /** Server id (ZIDMTRIP), -1 for a shared-only POI. */
    public int id;
    /** Shared id (ZIDSHARE). */
    public int poiShareId;
    public String description;
}
