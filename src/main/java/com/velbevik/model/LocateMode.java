package com.velbevik.model;

/** How the locate-on-map screen places its point (passed by name in MODE_KEY). */
public enum LocateMode {
}
