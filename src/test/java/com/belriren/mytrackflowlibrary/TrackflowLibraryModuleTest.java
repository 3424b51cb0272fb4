/*
 * Each test reads one part of the module against the device that ReactHost.phone sets up, so the
 * expected numbers trace back to it: 87% battery, 4096 MB total with 1536 MB free, a fixed Android
 * id and location denied. Some tests then change one device setting, such as rotation, radio
 * version, pid or a permission grant, and check that the next call reflects the change.
 */
package com.belriren.mytrackflowlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.belriren.mytrackflowlibrary.deviceinfo.AppDeviceDetails;
import com.belriren.trackflow.ReactHost;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

/**
 * The library's jobs through TrackflowLibraryModule, built as a caller builds it, on a Robolectric
 * device set up as a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackflowLibraryModuleTest {
    private Activity activity;
    private TrackflowLibraryModule trackflowLibrary;

    @Before
    public void setUp() {
        activity = ReactHost.phone();
        // The activity serves as both the context and the activity, as a caller that only has an
        // activity would build it.
        trackflowLibrary = new TrackflowLibraryModule(activity, activity);
    }

    private static String uuid(String base64) {
        // Base64-decodes the value and parses it as a UUID, so anything that is not Base64 text of
        // a UUID fails the test with an exception; comparing the normalized strings makes two
        // encodings of one id equal.
        return UUID.fromString(new String(Base64.decode(base64, Base64.DEFAULT))).toString();
    }

    @Test
    public void networkStateAndConnectivityType() {
        assertEquals("Network_Available", trackflowLibrary.sendNetworkConnectionState());
        assertEquals("MOBILE", trackflowLibrary.ConnectivityService());
    }

    @Test
    public void permissionListHoldsTheManifestsPermissionsWithTheirGrants() throws Exception {
        JSONObject permissions = trackflowLibrary.permssionList();
        assertEquals(5, permissions.length());
        assertTrue(permissions.getBoolean(Manifest.permission.INTERNET));
        // Denied permissions stay in the list with false rather than being left out.
        assertEquals(false, permissions.getBoolean(Manifest.permission.ACCESS_FINE_LOCATION));

        // Granting after the first call shows that each call checks the grants again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(trackflowLibrary.permssionList().getBoolean(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void deviceDetailsDescribeAppAndDevice() throws Exception {
        JSONObject details = trackflowLibrary.deviceDetails();
        assertEquals("1.7", details.getString("version_name"));
        assertEquals("VANILLA_ICE_CREAM", details.getString("version_code"));
        assertEquals("35", details.getString("api_level"));
        // 4096 is ReactHost's 4096L << 20 bytes of total memory, expressed in MB.
        assertEquals("4096", details.getString("total_memory"));
        assertEquals("87%", details.getString("battery_level"));
        // Both values are compared as decoded UUIDs, so the token and the meta info's
        // device_identifier must name the same id.
        assertEquals(uuid(details.getString("token")), uuid(trackflowLibrary.metaInfo().getString("device_identifier")));

        ShadowBuild.setRadioVersion(null); // a Wi-Fi-only tablet has no radio
        // With no radio version the two still name the same id.
        assertEquals(uuid(trackflowLibrary.deviceDetails().getString("token")), uuid(trackflowLibrary.metaInfo().getString("device_identifier")));
    }

    @Test
    public void deviceInfoFollowsTheScreensRotation() throws Exception {
        JSONObject info = trackflowLibrary.onDeviceInfo();
        assertEquals("87", info.getString("battery"));
        assertEquals("Portrait", info.getString("orientation"));

        // ROTATION_90 turns the portrait screen sideways, and the next call must report it.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals("Landscape", trackflowLibrary.onDeviceInfo().getString("orientation"));
    }

    @Test
    public void memoryUsageIsUsedBytes() throws Exception {
        // Used memory is total minus free: 4096 MB − 1536 MB = 2560 MB, which is 2560 << 20 =
        // 2684354560 bytes.
        assertEquals(String.valueOf(2560L << 20), trackflowLibrary.onMemoryUsageRequest());

        // With a pid that top does not list, memory use is unchanged because it comes from the
        // memory info, while cpu_usage falls back to "-1".
        ShadowProcess.setPid(999999999); // top lists no such process
        assertEquals(String.valueOf(2560L << 20), trackflowLibrary.onMemoryUsageRequest());
        assertEquals("-1", trackflowLibrary.deviceInitDetails().getJSONObject("build").getJSONObject("usages").getString("cpu_usage"));
    }

    @Test
    public void metaInfoNamesPackageAndDevice() throws Exception {
        JSONObject meta = trackflowLibrary.metaInfo();
        assertEquals("com.renlerix.mycarewagon", meta.getString("package_name"));
        assertEquals(new AppDeviceDetails(activity).generateUniqueIdentifier(), uuid(meta.getString("device_identifier")));
    }

    @Test
    public void deviceInitDetailsHoldBuildDeviceAndPermissions() throws Exception {
        JSONObject init = trackflowLibrary.deviceInitDetails();
        JSONObject build = init.getJSONObject("build");
        assertEquals("9", build.getString("build_number"));
        assertEquals("1.7", build.getString("build_version"));
        // Here memory_usage is in MB: the same 2560 that onMemoryUsageRequest reports in bytes.
        assertEquals("2560", build.getJSONObject("usages").getString("memory_usage"));
        // CPU use depends on the machine running the test, so only its form is checked: digits
        // with an optional percent sign.
        assertTrue(build.getJSONObject("usages").getString("cpu_usage").matches("\\d+%?"));
        assertEquals("87", init.getJSONObject("device").getString("battery"));
        assertEquals(5, init.getJSONObject("permissions").length());
    }

    @Test
    public void buildAndDeviceFacts() {
        assertEquals("9", trackflowLibrary.getBuildNumber());
        assertEquals("1.7", trackflowLibrary.getBuildVersion());
        assertEquals("9774d56d682e549c", trackflowLibrary.getDeviceID());
        assertEquals("com.renlerix.mycarewagon", trackflowLibrary.getPackageName());
        assertEquals("87", trackflowLibrary.getBatteryLevel());
    }

    @Test
    public void logDataHoldsWhatTheAppLogged() {
        Log.w("Checkout", "card declined");
        // Each entry is expected as one line of priority letter, slash, tag, colon and message.
        assertTrue(trackflowLibrary.sendLogData().contains("W/Checkout: card declined\n"));
    }

    @Test
    public void screenshotIsAPngOfTheWindow() {
        byte[] png = Base64.decode(trackflowLibrary.getScreenShotBase64(), Base64.DEFAULT);
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        View window = activity.getWindow().getDecorView();
        // The PNG must match the decor view's size, so the capture covers the whole window and not
        // a cropped part.
        assertEquals(Arrays.asList(window.getWidth(), window.getHeight()), Arrays.asList(shot.getWidth(), shot.getHeight()));
    }

    @Test
    public void requestRequiredPermissionAsksForLocationWithCode200() {
        // Robolectric records the request instead of showing a dialog, so it can be read back
        // below.
        trackflowLibrary.requestRequiredPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            Arrays.asList(request.requestedPermissions));

        // A dismissed request delivers no results.
        trackflowLibrary.onRequestPermissionsResult(200, request.requestedPermissions, new int[0]);
    }
}
