// Stand-in for the Skobbler map SDK class com.skobbler.ngx.packages.SKPackageManager, not served
// by any public registry. It keeps the offline packages installed in this process; only the
// members the app calls are here.
package com.skobbler.ngx.packages;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class SKPackageManager {
    /** addOfflinePackage result when the folder holds no map data: the .skm, .ngi and .txg bits. */
    private static final int NO_MAP_DATA = 2 | 4 | 8;

    private static SKPackageManager instance;
    private final Map<String, SKPackage> installed = new LinkedHashMap<>();

    public static synchronized SKPackageManager getInstance() {
        if (instance == null) {
            instance = new SKPackageManager();
        }
        return instance;
    }

    /**
     * Installs the package "name" from the map data in the folder "path". Returns 0 when
     * installed, or the missing-data bits when the folder is missing or empty.
     */
    public synchronized int addOfflinePackage(String path, String name) {
        String[] files = path == null ? null : new File(path).list();
        if (files == null || files.length == 0 || name == null) {
            return NO_MAP_DATA;
        }
        installed.put(name.toLowerCase(), new SKPackage(name));
        return 0;
    }

    public synchronized boolean deleteOfflinePackage(String name) {
        return name != null && installed.remove(name.toLowerCase()) != null;
    }

    public synchronized SKPackage[] getInstalledPackages() {
        return installed.values().toArray(new SKPackage[0]);
    }
}
