/*
 * Runs the module end to end under Robolectric. setUp builds a fresh module on a new activity for
 * each test, and start() and await() poll the shared server for its connection query and for the
 * events the module sends. The LibConstants feature flags are static and are reset before each
 * test. The server and its recorded query live for the whole class. Screenshot events are checked
 * by decoding their first value as a PNG and comparing their last value with the route.
 */
package com.belriren.trackflow;

import static com.belriren.mytrackflowlibrary.utils.LibConstants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.Base64;

import com.belriren.stubs.TrackingServer;
import com.belriren.trackflow.connectors.Events;
import com.facebook.react.bridge.PromiseImpl;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;

/**
 * The "Trackflow" module as TrackflowPackage makes it, against the stand-in tracking server on
 * 127.0.0.1 in this JVM; the JavaScript side answers async storage requests as an app does.
 * Client is process-wide, so the tests run in name order: aStartTracking... connects, and the
 * others use that connection.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackflowModuleTest {
    /**
     * Static, created once in startServer, so its recorded query persists from test to test.
     */
    private static TrackingServer server;
    /**
     * A concurrent list, so events added on whichever thread emits them are visible to the test
     * thread that reads the list.
     */
    private final List<String> javaScriptEvents = new CopyOnWriteArrayList<>();
    private Activity activity;
    private TrackflowModule trackflow;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Port 0 makes the OS choose a free port. The socket is closed at once so TrackingServer
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new TrackingServer(port);
        // Set before any module exists, because setUp creates the module that connects to this
        // URL.
        BASE_URL = "http://127.0.0.1:" + port;
    }

    @Before
    public void setUp() {
        // The flags are static and start() turns some on. Resetting them lets each test's
        // services() checks begin from all false.
        SCREENSHOT_SERVICE = PERMISSION_SERVICE = NETWORK_SERVICE = SHAREDPREF_SERVICE = false;
        DEVICEINFO_SERVICE = SCREEN_NAVIGATION = SHAKE_SERVICE = false;
        // Clears only the events, so await cannot see an earlier test's event. server.query is
        // never cleared here, so after the first connection start() returns without waiting.
        server.received.clear();
        activity = ReactHost.phone();
        // The callback reads the trackflow field, so it works only once start has returned and the
        // field is set. Every JavaScript event is recorded and answered with the same storage
        // JSON, as an app would answer.
        trackflow = ReactHost.start(activity, (event, data) -> {
            javaScriptEvents.add(event);
            trackflow.logAsyncStorage("{\"theme\":\"dark\"}");
        });
    }

    /**
     * A snapshot in a fixed order. For example, [true, true, true, true, true, true, false] means
     * every service except SHAKE_SERVICE is on.
     */
    private static List<Boolean> services() {
        return Arrays.asList(SCREENSHOT_SERVICE, PERMISSION_SERVICE, NETWORK_SERVICE, SHAREDPREF_SERVICE,
            DEVICEINFO_SERVICE, SCREEN_NAVIGATION, SHAKE_SERVICE);
    }

    /** startTracking, or startTrackingServices with the names, until the client has connected. */
    private void start(String... names) throws InterruptedException {
        // With no names it uses startTracking. Otherwise the names go through ReactHost.array to
        // startTrackingServices.
        if (names.length == 0) {
            trackflow.startTracking("key 1");
        } else {
            trackflow.startTrackingServices("key 1", ReactHost.array(names));
        }
        // Up to 400 polls of 50 ms, about 20 seconds, until the server has recorded a connection
        // query. A timeout is not reported.
        for (int i = 0; i < 400 && server.query == null; i++) {
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until the server has the event, for 20 seconds at most. */
    private List<Object> await(String event) throws InterruptedException {
        for (int i = 0; i < 400 && !server.received.containsKey(event); i++) {
            // Idling the main looper runs work the module posts to the main thread, such as
            // screenshots, so their events can reach the server.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Null if the event never arrived.
        return server.received.get(event);
    }

    private static void assertScreen(String route, List<Object> shot) {
        // The first value is Base64 PNG data. A null bitmap would mean the bytes are not an image.
        byte[] png = Base64.decode((String) shot.get(0), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        assertEquals(route, shot.get(shot.size() - 1));
    }

    @Test
    public void aStartTrackingConnectsWithTheQueryAndSendsDeviceInit() throws Exception {
        start();
        Map<?, ?> init = (Map<?, ?>) await(Events.EMIT_DEVICE_INIT).get(0);
        // Query parameters are kept as lists of values, so a single value is compared as a
        // one-element list.
        assertEquals(Arrays.asList("key 1"), server.query.get("apiKey"));
        assertEquals(Arrays.asList("com.renlerix.mycarewagon"), server.query.get("pName"));
        // Only the length of the decoded dId is checked, not its content.
        assertEquals(36, new String(Base64.decode(server.query.get("dId").get(0), Base64.DEFAULT)).length());
        assertEquals("9", ((Map<?, ?>) init.get("build")).get("build_number"));
        assertEquals("87", ((Map<?, ?>) init.get("device")).get("battery"));
        assertEquals(false, ((Map<?, ?>) init.get("permissions")).get("android.permission.ACCESS_FINE_LOCATION"));
        // startTracking turns on all six services but leaves SHAKE_SERVICE off.
        assertEquals(Arrays.asList(true, true, true, true, true, true, false), services());
    }

    @Test
    public void startTrackingServicesAnswersOnlyTheNamedServices() throws Exception {
        start("DEVICEINFO");
        // The client answers in order: a permission reply would come before the device info.
        server.request("permissions");
        server.request("info");
        assertNotNull(await(Events.DEV_INFO_RES));
        // DEV_INFO_RES has already arrived, and replies come in order, so a missing
        // PERMISSION_LIST shows none was sent.
        assertNull(server.received.get(Events.PERMISSION_LIST));
    }

    @Test
    public void eachConstantIsAServiceThatStartTrackingServicesAccepts() throws Exception {
        Map<String, Object> constants = trackflow.getConstants();
        // Seven constants, one per service flag. Each key equals its value, so the values can be
        // passed back as service names.
        assertEquals(7, constants.size());
        for (Map.Entry<String, Object> constant : constants.entrySet()) {
            assertEquals(constant.getKey(), constant.getValue());
        }
        // Passing every constant must switch every flag on.
        start(constants.values().toArray(new String[0]));
        assertFalse(services().contains(false));
    }

    @Test
    public void analyseSendsTheScreenWithTheRoute() throws Exception {
        start();
        trackflow.analyse("Home");
        assertScreen("Home", await(Events.ON_SCREENSHOT_AUTOMATIC));
    }

    @Test
    public void logAndLogAsyncStorageReachTheServer() throws Exception {
        start();
        trackflow.log("custom text");
        trackflow.logAsyncStorage("{\"user\":\"ann\"}");
        assertEquals(Arrays.asList("custom text"), await(Events.CUSTOM_LOG));
        assertEquals(Arrays.asList("{\"user\":\"ann\"}"), await(Events.DEV_ASYNC_RES));
    }

    @Test
    public void logNetworkSendsTheLogAndThenTheScreen() throws Exception {
        start();
        trackflow.logNetwork("GET /users 200");
        assertEquals(Arrays.asList("GET /users 200"), await(Events.EMIT_LOG));
        assertScreen("Activity", await(Events.ON_SCREENSHOT_AUTOMATIC));
    }

    @Test
    public void getDeviceSpecificationResolvesWithTheDeviceJson() throws Exception {
        Object[] resolved = new Object[1];
        // Resolve stores the first argument. The value is read right after the call, so the module
        // must resolve before getDeviceSpecification returns.
        trackflow.getDeviceSpecification(new PromiseImpl(args -> resolved[0] = args[0], null));
        JSONObject specification = new JSONObject((String) resolved[0]);
        assertEquals("9", specification.getString("version_code"));
        assertEquals("com.renlerix.mycarewagon", specification.getString("package_name"));
    }

    @Test
    public void screenshotRequestIsAnsweredWithTheScreen() throws Exception {
        start();
        server.request("screenshot web-7");
        List<Object> shot = await(Events.ON_SCREENSHOT);
        assertScreen("Activity", shot);
        // The id given in the request comes back as the second value.
        assertEquals("web-7", shot.get(1));
    }

    @Test
    public void permissionAndDeviceInfoRequestsAreAnswered() throws Exception {
        start();
        server.request("permissions");
        server.request("info");
        Map<?, ?> permissions = (Map<?, ?>) await(Events.PERMISSION_LIST).get(0);
        assertEquals(5, permissions.size());
        assertEquals(true, permissions.get("android.permission.INTERNET"));
        assertEquals("Portrait", ((Map<?, ?>) await(Events.DEV_INFO_RES).get(0)).get("orientation"));
    }

    @Test
    public void asyncStorageRequestAsksJavaScriptWhichAnswers() throws Exception {
        start();
        server.request("async");
        // This JSON comes from the setUp callback, not from the test. It proves the request went
        // through JavaScript.
        assertEquals(Arrays.asList("{\"theme\":\"dark\"}"), await(Events.DEV_ASYNC_RES));
        // Exactly one event reached JavaScript.
        assertEquals(Arrays.asList(Events.DEV_ASYNC_REQ), javaScriptEvents);
    }

    @Test
    public void shakeSendsTheScreenAndRestSendsNothing() throws Exception {
        start("SHAKE");
        SensorManager sensorManager = activity.getSystemService(SensorManager.class);
        SensorEventBuilder reading = SensorEventBuilder.newBuilder()
            .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        // Magnitude is about 9.8, roughly gravity alone, so the reading counts as rest.
        shadowOf(sensorManager).sendSensorEventToListeners(reading.setValues(new float[] {0f, 0.3f, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        trackflow.log("at rest");
        // Waiting for this log acts as a barrier: a shake screenshot sent before it would already
        // be recorded.
        await(Events.CUSTOM_LOG);
        assertNull(server.received.get(Events.ON_SCREENSHOT_SHAKE));

        // Magnitude is sqrt(31² + 12² + 9.8²), about 34.7, so the reading counts as a shake.
        shadowOf(sensorManager).sendSensorEventToListeners(reading.setValues(new float[] {31f, -12f, 9.8f}).build());
        assertScreen("Activity", await(Events.ON_SCREENSHOT_SHAKE));
    }

    @Test
    public void requestRequiredPermissionAsksForLocationWithCode200() {
        // Needs no connection. Only the activity's last permission request is inspected.
        trackflow.requestRequiredPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertEquals(Arrays.asList("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
            Arrays.asList(request.requestedPermissions));
    }
}
