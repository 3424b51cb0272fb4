package com.belriren.mytrackflowlibrary.devicelocation;

/**
 * Declares no fields or methods; nothing here reads a location.
 */
public class GetDeviceLocation {
}
