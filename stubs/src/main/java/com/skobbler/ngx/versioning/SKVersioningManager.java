// Stand-in for the Skobbler map SDK class com.skobbler.ngx.versioning.SKVersioningManager, not
// served by any public registry. Only the members the app calls are here.
package com.skobbler.ngx.versioning;

/**
 * Knows the version of the map data on the device; 0 while no map version has been installed.
 */
public class SKVersioningManager {
    private static SKVersioningManager instance;
    private int localMapVersion;

    public static synchronized SKVersioningManager getInstance() {
        if (instance == null) {
            instance = new SKVersioningManager();
        }
        return instance;
    }

    public int getLocalMapVersion() {
        return localMapVersion;
    }
}
