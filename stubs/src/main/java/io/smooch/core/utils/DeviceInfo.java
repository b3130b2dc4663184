package io.smooch.core.utils;

import android.os.Build;

/** Stand-in for the Smooch chat SDK (io.smooch:core): this device as the Android build names it. */
public class DeviceInfo {

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsName() {
        return "Android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
