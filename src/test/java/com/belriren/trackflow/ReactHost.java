package com.belriren.trackflow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.provider.Settings;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.MemoryPressure;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.Collection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

/**
 * React Native's part, for the tests and the example, as its JavaScript engine (native) does not
 * run here: a ReactApplicationContext resumed with the activity and handed this CatalystInstance,
 * which passes device events to the JavaScript side, and the modules that TrackflowPackage
 * creates. Also sets the Robolectric device up as a phone is.
 */
public class ReactHost implements CatalystInstance, ReactQueueConfiguration {
  private final RCTDeviceEventEmitter javaScript;

  ReactHost(RCTDeviceEventEmitter javaScript) {
    this.javaScript = javaScript;
  }

  /**
   * A phone: a baseband version, the JVM's own pid (so that top's row is found), the manifest's
   * normal permissions granted and location not, an accelerometer, a battery at 87%, 4 GB of
   * memory with 1.5 GB free and an Android id; and an activity on screen.
   */
  public static Activity phone() {
    Application application = RuntimeEnvironment.getApplication();
    ShadowBuild.setRadioVersion("M8994F-2.6.36.2.20");
    ShadowProcess.setPid((int) ProcessHandle.current().pid());
    shadowOf(application).grantPermissions(Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
    shadowOf((SensorManager) application.getSystemService(Context.SENSOR_SERVICE))
        .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    shadowOf(application.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 87);
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    memory.totalMem = 4096L << 20;
    memory.availMem = 1536L << 20;
    shadowOf(application.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * The "Trackflow" module as the React Native host makes it through TrackflowPackage.
   */
  public static TrackflowModule start(Activity activity, RCTDeviceEventEmitter javaScript) {
    ReactApplicationContext reactContext = new ReactApplicationContext(activity);
    reactContext.initializeWithInstance(new ReactHost(javaScript));
    reactContext.onResume(activity);
    return (TrackflowModule) new TrackflowPackage().createNativeModules(reactContext).get(0);
  }

  /**
   * An array of strings as JavaScript hands one to a module.
   */
  public static ReadableArray array(String... values) {
    return new ReadableArray() {
      public int size() { return values.length; }
      public String getString(int index) { return values[index]; }
      public boolean isNull(int index) { return values[index] == null; }
      public ReadableType getType(int index) { return ReadableType.String; }
      public boolean getBoolean(int index) { throw new ClassCastException(); }
      public double getDouble(int index) { throw new ClassCastException(); }
      public int getInt(int index) { throw new ClassCastException(); }
      public ReadableArray getArray(int index) { throw new ClassCastException(); }
      public ReadableMap getMap(int index) { throw new ClassCastException(); }
    };
  }

  @Override
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(javaScript);
  }

  @Override
  public ReactQueueConfiguration getReactQueueConfiguration() {
    return this;
  }

  // The rest of the bridge runs JavaScript, which does not run here.
  public MessageQueueThread getUIQueueThread() { return null; }
  public MessageQueueThread getNativeModulesQueueThread() { return null; }
  public MessageQueueThread getJSQueueThread() { return null; }
  public void runJSBundle() {}
  public void invokeCallback(int callbackID, NativeArray arguments) {}
  public void destroy() {}
  public boolean isDestroyed() { return false; }
  public void initialize() {}
  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) { return null; }
  public Collection<NativeModule> getNativeModules() { return null; }
  public void handleMemoryPressure(MemoryPressure level) {}
  public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {}
  public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {}
  public boolean supportsProfiling() { return false; }
  public void startProfiler(String title) {}
  public void stopProfiler(String title, String filename) {}
  public void setGlobalVariable(String propName, String jsonValue) {}
}
