// Stand-in for the Skobbler map SDK class com.skobbler.ngx.packages.SKPackage (an installed
// offline map package), not served by any public registry. Only the members the app calls.
package com.skobbler.ngx.packages;

public class SKPackage {
    private final String name;

    public SKPackage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
