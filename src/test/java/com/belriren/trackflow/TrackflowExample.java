package com.belriren.trackflow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belriren.mytrackflowlibrary.utils.LibConstants;
import com.belriren.trackflow.connectors.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: an app that lists TrackflowPackage, with React Native's part done by ReactHost and
 * a small JavaScript side that answers async storage requests. It starts tracking and stays up,
 * running the main looper, so that requests typed at the stand-in server are answered. Settings:
 * -Durl (the tracking server), -DapiKey, -Dservices (names from getConstants, comma-separated;
 * none gives startTracking), -Dseconds. The plain test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackflowExample {
    private TrackflowModule trackflow;

    @Test
    public void run() throws InterruptedException {
        LibConstants.BASE_URL = System.getProperty("url", "http://127.0.0.1:7003");
        String apiKey = System.getProperty("apiKey", "example-key");
        String services = System.getProperty("services", "");
        trackflow = ReactHost.start(ReactHost.phone(), (event, data) -> {
            System.out.println("JavaScript: " + event);
            if (Events.DEV_ASYNC_REQ.equals(event)) {
                trackflow.logAsyncStorage("{\"theme\":\"dark\",\"cart\":\"[2 items]\"}");
            }
        });
        if (services.isEmpty()) {
            trackflow.startTracking(apiKey);
        } else {
            trackflow.startTrackingServices(apiKey, ReactHost.array(services.split(",")));
        }
        trackflow.log("example started");
        for (long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 60); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
