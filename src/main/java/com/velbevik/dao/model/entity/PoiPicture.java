package com.velbevik.dao.model.entity;

/** A POI picture of a guide to fetch (ZPICTURE). */
public class PoiPicture {
    public int id;
    public String url;

    @Override
    public String toString() {
        return id + " " + url;
    }
}
