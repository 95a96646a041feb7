package com.sydelix.lcm.customerserviceprovider.utils;

public class DataUtils {

    /**
     * The current time in seconds, the unit of the server's timeStamp.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
