package com.velbevik.view.travel.model;

/**
 * What GuideLoadVoyageActivity reads in the background for its header: the welcome name and the
 * group logo or name. Fields left null were not found.
 */
public class VoyageLoadResult {
    public String welcomeName;
    public String logoFileName;
    public String logoUrl;
    public String groupName;
}
