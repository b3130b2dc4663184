package com.velbevik.database;

/** What a subject's POI list offers: sorting, filters, pictures, ratings, description. */
public class SubjectInfo {
    public int id;
    public int categoryCount;
    public int tagCount;
    public String type;
    public String title;
    public String symbol;
    public int color;
    public boolean showPicture;
    public boolean canSort;
    public boolean showRating;
    public boolean hasDescription;

    /** More than one category, or tags, to filter the POIs by. */
    public boolean hasCategoryFilters() {
        return categoryCount > 1 || tagCount > 0;
    }
}
