/*
 * Two paths meet here. Outbound, startTracking may register for accelerometer readings and then
 * opens the Client connection with the library's meta info; once connected, onConnectionSuccess
 * sends the device's init details. Inbound, each server request arrives as a SocketListener
 * callback and is answered through a matching Client send, except the async request, which goes
 * out to JavaScript as an event. Every screen capture runs as a task on mainHandler, and all paths
 * share the one TrackflowLibraryModule built from the context and activity given to the
 * constructor.
 */
package com.belriren.trackflow.connectors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.belriren.mytrackflowlibrary.TrackflowLibraryModule;
import com.belriren.mytrackflowlibrary.deviceinfo.AppDeviceDetails;
import com.belriren.mytrackflowlibrary.utils.LibConstants;
import com.belriren.mytrackflowlibrary.utils.LibTFUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Does the module's work with TrackflowLibraryModule and the Client singleton, and answers the
 * server's requests as Client's listener. Client calls back on its own thread, so screens are
 * drawn on the main thread. A screen that no call names is named after the activity's class.
 */
public class Trackflow implements SocketListener, SensorEventListener {
    /**
     * A shake is an acceleration of more than this many times gravity.
     */
    static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;

    private String apiKey;
    private ReactApplicationContext reactContext;
    private Activity activity;
    private TrackflowLibraryModule trackflowLibrary;
    /**
     * Bound to the main looper, so posted captures run on the UI thread whichever thread the
     * sensor or Client callback came in on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public Trackflow(String apiKey, ReactApplicationContext reactContext, Activity activity) {
        this.apiKey = apiKey;
        this.reactContext = reactContext;
        this.activity = activity;
        this.trackflowLibrary = new TrackflowLibraryModule(reactContext, activity);
    }

    public Trackflow(ReactApplicationContext reactContext, Activity activity) {
        // No key is stored, so startTracking passes a null apiKey to connectSocket.
        this(null, reactContext, activity);
    }

    public Trackflow(ReactApplicationContext reactContext) {
        this(null, reactContext, null);
    }

    /**
     * Connects with the device's meta info as the query, and listens for shakes while SHAKE is on.
     */
    public void startTracking() {
        if (LibConstants.SHAKE_SERVICE) {
            SensorManager sensorManager = (SensorManager) reactContext.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
        // Registration comes first, so readings are taken from the moment the connection is
        // requested.
        Client.getInstance().connectSocket(apiKey, trackflowLibrary.metaInfo(), this);
    }

    public void screenNavigateCapture(final boolean isShake, final String route) {
        // Capture and send both run in the posted task, so the send always follows the finished
        // image.
        mainHandler.post(() -> {
            String image = trackflowLibrary.getScreenShotBase64();
            if (isShake) {
                Client.getInstance().shakeDevice(image, route);
            } else {
                Client.getInstance().screenNavigation(image, route);
            }
        });
    }

    private String currentRoute() {
        return LibTFUtils.getScreenName(activity.getClass().getName());
    }

    public void deviceSpecification(Promise promise) {
        promise.resolve(new AppDeviceDetails(reactContext).deviceInfo());
    }

    public void sendNetworkLogs(String log) {
        Client.getInstance().sendNetworkLogs(log);
    }

    public void sendAsyncLogs(String log) {
        Client.getInstance().sendAsyncLogs(log);
    }

    @Override
    public void onConnectionSuccess() {
        Client.getInstance().deviceInfo(trackflowLibrary.deviceInitDetails());
    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void onScreenShotRequest() {
        // currentRoute is read inside the task, so it names the activity as it is when the capture
        // runs.
        mainHandler.post(() -> Client.getInstance().sendScreenshot(trackflowLibrary.getScreenShotBase64(), currentRoute()));
    }

    @Override
    public void onPermissionRequest() {
        Client.getInstance().sendPermission(trackflowLibrary.permssionList());
    }

    /**
     * JavaScript answers the event through logAsyncStorage.
     */
    @Override
    public void onAsyncRequest() {
        // The event is emitted with a null payload; nothing goes to the server from here.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(Events.DEV_ASYNC_REQ, null);
    }

    @Override
    public void onDeviceInfo() {
        Client.getInstance().deviceDetail(trackflowLibrary.onDeviceInfo());
    }

    @Override
    public void onApiCall() {
        screenNavigateCapture(false, currentRoute());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are in m/s², so dividing by standard gravity gives g: a resting reading {0,
        // 0.3, 9.8} comes to a magnitude of about 1.0, while {31, -12, 9.8} gives about 3.53 and
        // counts as a shake.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // The magnitude includes gravity itself, which is why a device at rest reads near 1 rather
        // than 0.
        if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) > SHAKE_THRESHOLD_GRAVITY) {
            screenNavigateCapture(true, currentRoute());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
