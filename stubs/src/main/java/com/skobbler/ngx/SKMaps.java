// Stand-in for the Skobbler (Telenav) map SDK entry point com.skobbler.ngx.SKMaps, which is not
// served by any public registry. Only the members the app calls are here.
package com.skobbler.ngx;

/**
 * The map engine singleton. destroySKMaps releases the engine; a later getInstance starts a new
 * one.
 */
public class SKMaps {
    private static SKMaps instance;

    public static synchronized SKMaps getInstance() {
        if (instance == null) {
            instance = new SKMaps();
        }
        return instance;
    }

    public void destroySKMaps() {
        synchronized (SKMaps.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
