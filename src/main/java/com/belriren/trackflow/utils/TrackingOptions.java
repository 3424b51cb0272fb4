package com.belriren.trackflow.utils;

/**
 * Service names offered to JavaScript by getConstants, each the string that
 * startTrackingServices accepts.
 */
public class TrackingOptions {
  public static String SHAKE = "SHAKE";
  public static String networklogs = "NETWORKLOGS";
  public static String permission = "PERMISSION";
  public static String deviceInfo = "DEVICEINFO";
  public static String autoScreenshotCapture = "AUTO_CAPTURE";
  public static String screenshotRequest = "SCREENSHOT_WEB_REQUEST";
  public static String asyncStorage = "ASYNCSTORAGE";
}
