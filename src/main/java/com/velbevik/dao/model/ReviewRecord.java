package com.velbevik.dao.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/** A review the user wrote of a POI (ZUSERREVIEW), as stored and as the server sends it. */
public class ReviewRecord {
    @SerializedName("id")
    public int idShare;
    @SerializedName("user_poi_id")
    public int poiIdShare;
    public float rating;
    public String text;
    @SerializedName("updated_at")
    public long updatedAt;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("voyage_id")
    public int voyageId;

    /** Same POI, rating and text. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReviewRecord)) {
            return false;
        }
        ReviewRecord r = (ReviewRecord) o;
        return poiIdShare == r.poiIdShare && rating == r.rating && Objects.equals(text, r.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(poiIdShare, rating, text);
    }
}
