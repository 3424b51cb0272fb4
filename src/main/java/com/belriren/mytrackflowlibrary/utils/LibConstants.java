package com.belriren.mytrackflowlibrary.utils;

/**
 * Process-wide mutable state. The *_SERVICE flags start false until TrackflowModule sets them, and
 * Client checks them before gated requests and emits.
 */
public class LibConstants {

    public static String GLOBAL_TAG = "TrackFlow.ai";

    public static String TOKEN = "token";

    public static String BASE_URL = "https://api.tracking.example:7003";

    public static String API_KEY = "YOUR_API_KEY";

    public static boolean SCREENSHOT_SERVICE;
    public static boolean PERMISSION_SERVICE;
    public static boolean DEVICEINFO_SERVICE;
    public static boolean NETWORK_SERVICE;

    public static boolean SCREEN_NAVIGATION;

    public static boolean SHAKE_SERVICE;

    public static boolean SHAREDPREF_SERVICE;


    //Device Specification

    public static String DEVICE_NAME = "device_name";
    /**
     * Key names for device-specification fields.
     */
    public static String DEVICE_IDENTIFIER = "device_identifier";
    public static String DEVICE_UUID = "device_uuid";
    public static String PACKAGE_NAME = "package_name";
    public static String BRAND_NAME = "brand_name";
    public static String OS_NAME = "os_name";
    public static String OS_VERSION = "os_version";
    public static String BATTERY_LEVEL = "battery_level";
    public static String API_LEVEL = "api_level";
    public static String VERSION_NAME = "version_name";
    public static String VERSION_CODE = "version_code";
    public static String MAC_ADDRESS = "mac_address";
    public static String TOTAL_MEMORY = "total_memory";
    public static String DEVICE_ID = "device_id";

    /**
     * Reads as available until a callback in CheckNetworkStatus overwrites it.
     */
    public static String isNetworkConnected = "Network_Available";
}
