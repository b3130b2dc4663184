package com.velbevik.model;

/** Map screens: free exploration, or routing between two points. */
public enum MapMode {
    EXPLORATION("map_mode_exploration"),
    ROUTAGE("map_mode_routage");

    /** Settings key part of the mode. */
    public final String id;

    MapMode(String id) {
        this.id = id;
    }

    public static MapMode valueOf(boolean routing) {
        return routing ? ROUTAGE : EXPLORATION;
    }
}
