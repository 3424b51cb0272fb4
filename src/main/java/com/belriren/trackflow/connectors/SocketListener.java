package com.belriren.trackflow.connectors;

/**
 * Client calls all of these except onConnectionFailed.
 */
public interface SocketListener {
    void onConnectionSuccess();
    void onConnectionFailed();
    void onScreenShotRequest();
    void onPermissionRequest();
    void onAsyncRequest();
    void onDeviceInfo();
    void onApiCall();
}
