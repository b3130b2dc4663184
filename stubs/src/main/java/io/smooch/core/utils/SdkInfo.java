package io.smooch.core.utils;

/** Stand-in for the Smooch chat SDK (io.smooch:core): the SDK's name and version. */
public class SdkInfo {

    private final String name;
    private final String version;

    public SdkInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
