package com.velbevik.dao.model;

/** A POI hidden in a guide (ZEXCLUDEDPOI). */
public class ExcludedPoi {
    public String guideSku;
    public int poiId;
}
