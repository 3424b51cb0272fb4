package com.belriren.mytrackflowlibrary.utils;

/**
 * startTrackingServices matches its own strings, not these names; for example it expects
 * "AUTO_CAPTURE".
 */
public enum ServicesOptions {
    SHAKE,
    SCREENSHOT,
    PERMISSION,
    DEVICEINFO,
    NETWORKLOGS,
    SHAREDPREFERENCE,
    SCREEN_NAVIGATION
}
