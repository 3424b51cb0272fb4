/*
 * Exposes tracking to JavaScript as a React Native native module named "Trackflow". Both start
 * methods switch on service flags in the static LibConstants and then build and start a Trackflow,
 * so the flags are in place before tracking begins; nothing here turns a flag off. The other
 * bridge methods build a fresh Trackflow per call for screen capture, device specification and
 * network or async-storage logs, while log goes through the Client singleton.
 */
package com.belriren.trackflow;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.belriren.mytrackflowlibrary.utils.LibConstants;
import com.belriren.trackflow.connectors.Client;
import com.belriren.trackflow.connectors.Trackflow;
import com.belriren.trackflow.utils.TrackingOptions;

import java.util.HashMap;
import java.util.Map;

public class TrackflowModule extends ReactContextBaseJavaModule implements ActivityCompat.OnRequestPermissionsResultCallback, LifecycleEventListener {

  /**
   * Field initializers run after the super constructor, so the React context is already available
   * here.
   */
  String appPackageName = getReactApplicationContext().getPackageName();
  private final ReactApplicationContext reactContext;
  private Context context;
  public static TrackingOptions TrackOptions;
  String[] permissions = new String[]{
    "android.permission.FINE_LOCATION"
  };
  /**
   * Read once while the module is constructed; it is not refreshed when the current activity
   * changes.
   */
  Activity activity = getCurrentActivity();
  final int permsRequestCode = 200;

  public TrackflowModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    this.context =reactContext.getApplicationContext();
    reactContext.addLifecycleEventListener(this);
  }


  @Override
  public void onHostResume() {
  }
  @Override
  public void onHostPause() {
  }

  @Override
  public void onHostDestroy() {
  }

  @Override
  public String getName() {
    return "Trackflow";
  }

  @ReactMethod
  public void startTracking(String apiKey) {
    // Turns on every flag startTrackingServices can set except SHAKE_SERVICE.
    LibConstants.SCREENSHOT_SERVICE = true;
    LibConstants.PERMISSION_SERVICE = true;
    LibConstants.NETWORK_SERVICE = true;
    LibConstants.SHAREDPREF_SERVICE = true;
    LibConstants.DEVICEINFO_SERVICE = true;
    LibConstants.SCREEN_NAVIGATION = true;
    new Trackflow(apiKey, getReactApplicationContext(), getCurrentActivity()).startTracking();

  }

  @ReactMethod
  public void startTrackingServices(String apiKey,ReadableArray arr) {
    // Each entry is matched against the case labels; unknown strings do nothing, duplicates set
    // the same flag again, and flags from earlier calls stay on. For example,
    // ["SHAKE","AUTO_CAPTURE"] sets SHAKE_SERVICE and SCREEN_NAVIGATION.
    for (int i = 0; i < arr.size(); i++) {
      String service = arr.getString(i);
      switch (service){
        case "SHAKE":
          LibConstants.SHAKE_SERVICE = true;
          break;
        case "NETWORKLOGS":
          LibConstants.NETWORK_SERVICE = true;
          break;
        case "PERMISSION":
          LibConstants.PERMISSION_SERVICE = true;
          break;
        case "DEVICEINFO":
          LibConstants.DEVICEINFO_SERVICE = true;
          break;
        case "AUTO_CAPTURE":
          LibConstants.SCREEN_NAVIGATION = true;
          break;
        case "SCREENSHOT_WEB_REQUEST":
          LibConstants.SCREENSHOT_SERVICE = true;
          break;
        case "ASYNCSTORAGE":
          LibConstants.SHAREDPREF_SERVICE = true;
          break;
      }
    }
    // Started only after the loop, so every requested flag is already set.
    new Trackflow(apiKey, getReactApplicationContext(), getCurrentActivity()).startTracking();
  }


    @ReactMethod
    public void analyse(String route) {
      new Trackflow(getReactApplicationContext(),getCurrentActivity()).screenNavigateCapture(false,route);
    }

    @ReactMethod
    public void log(String error) {
      Client.getInstance().sendLog(error);
    }

  @Override
  public Map<String, Object> getConstants() {
    // React Native reads these as constants on the JavaScript module; each key matches a case
    // label in startTrackingServices, and its value comes from TrackingOptions.
    final Map<String, Object> constants = new HashMap<>();
    constants.put("SHAKE", TrackingOptions.SHAKE);
    constants.put("NETWORKLOGS", TrackingOptions.networklogs);
    constants.put("PERMISSION", TrackingOptions.permission);
    constants.put("DEVICEINFO", TrackingOptions.deviceInfo);
    constants.put("AUTO_CAPTURE", TrackingOptions.autoScreenshotCapture);
    constants.put("SCREENSHOT_WEB_REQUEST", TrackingOptions.screenshotRequest);
    constants.put("ASYNCSTORAGE", TrackingOptions.asyncStorage);
    return constants;
    }

    @ReactMethod
    public void getDeviceSpecification(Promise promise) {
        // The JavaScript caller waits until deviceSpecification resolves or rejects this promise.
        new Trackflow(getReactApplicationContext(),getCurrentActivity()).deviceSpecification(promise);
    }

  @ReactMethod
  public void requestRequiredPermission() {
    // Uses the activity captured at construction and tags the request with permsRequestCode.
    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION",
              "android.permission.ACCESS_COARSE_LOCATION"},
      permsRequestCode);
  }

  @ReactMethod
  public void logNetwork(String log){
    new Trackflow(getReactApplicationContext()).sendNetworkLogs(log);
  }

  @ReactMethod
  public void logAsyncStorage(String log){
    new Trackflow(getReactApplicationContext()).sendAsyncLogs(log);
  }

  /**
   * Only permsRequestCode is handled.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    switch (requestCode) {
      case permsRequestCode: {
        // An empty result array is skipped; otherwise only the first permission's result is read.
        if (grantResults.length > 0) {
          int serviceLocation = grantResults[0];
        }
      }
    }
  }
}
