package com.eltenix.core.utils;

public final class DeviceUtils {
    private DeviceUtils() {}

    /**
     * The current time in whole seconds since the epoch.
     */
    public static long getCurrentUnixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
