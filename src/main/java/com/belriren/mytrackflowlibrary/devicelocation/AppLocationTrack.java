package com.belriren.mytrackflowlibrary.devicelocation;

/**
 * Declares no fields or methods.
 */
public class AppLocationTrack {
}
