package com.belriren.stubs;

import com.belriren.trackflow.connectors.Events;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the tracking server, which can't be had here: a small Socket.IO server on
 * netty-socketio, on 127.0.0.1. It emits "connection" to each client that connects, prints the
 * connection's query and every event it receives (long texts shortened), and sends the server's
 * requests when a line is typed on its standard input (screenshot NAME, permissions, info, async)
 * or when a test calls request. Its port is the setting -Dport (7003).
 */
public class TrackingServer {
    /** The events that the client sends. */
    static final String[] CLIENT_EVENTS = {Events.EMIT_DEVICE_INIT, Events.EMIT_LOG, Events.CUSTOM_LOG,
        Events.PERMISSION_LIST, Events.ON_SCREENSHOT, Events.ON_SCREENSHOT_AUTOMATIC, Events.ON_SCREENSHOT_SHAKE,
        Events.DEV_INFO_RES, Events.DEV_ASYNC_RES};

    /** The newest connection's query. */
    public volatile Map<String, List<String>> query;
    /** Each event received, with the arguments it came with last. */
    public final Map<String, List<Object>> received = new ConcurrentHashMap<>();
    private final SocketIOServer server;

    public TrackingServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // Screenshots arrive as about a megabyte of Base64, beyond the 64 KB defaults.
        config.setMaxFramePayloadLength(16 << 20);
        config.setMaxHttpContentLength(16 << 20);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> {
            query = client.getHandshakeData().getUrlParams();
            System.out.println("connected: " + query);
            client.sendEvent(Events.ON_CONNECTION);
        });
        for (String event : CLIENT_EVENTS) {
            server.addMultiTypeEventListener(event, (client, data, ackRequest) -> {
                List<Object> args = data.getArgs();
                received.put(event, args);
                StringBuilder line = new StringBuilder(event);
                for (Object arg : args) {
                    String text = String.valueOf(arg);
                    line.append(" | ").append(text.length() > 200 ? text.length() + " chars: " + text.substring(0, 60) + "..." : text);
                }
                System.out.println(line);
            }, Object.class, Object.class, Object.class);
        }
        server.start();
    }

    /**
     * Sends a request to every connected client: screenshot NAME, permissions, info or async.
     */
    public void request(String command) {
        String[] words = command.trim().split("\\s+", 2);
        switch (words[0]) {
            case "screenshot":
                server.getBroadcastOperations().sendEvent(Events.ON_SCREENSHOT_REQ,
                    Collections.singletonMap("requestFrom", words.length > 1 ? words[1] : "server"));
                break;
            case "permissions":
                server.getBroadcastOperations().sendEvent(Events.ON_PERMISSION);
                break;
            case "info":
                server.getBroadcastOperations().sendEvent(Events.DEV_INFO_REQ);
                break;
            case "async":
                server.getBroadcastOperations().sendEvent(Events.DEV_ASYNC_REQ);
                break;
            default:
                System.out.println("requests: screenshot NAME, permissions, info, async");
        }
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        TrackingServer trackingServer = new TrackingServer(Integer.getInteger("port", 7003));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            trackingServer.request(line);
        }
        trackingServer.stop();
    }
}
