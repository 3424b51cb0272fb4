package com.belriren.trackflow.connectors;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.belriren.mytrackflowlibrary.utils.LibConstants;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that owns one Socket.IO connection, created once and afterwards only
 * reconnected.
 */
public class Client {
    private static Client instance;
    private Socket mSocket;
    private String mApiKey = "";

    private SocketListener socketListener;
    JSONObject requestFromUserID = null;

    public static synchronized Client getInstance() {
        if (instance == null) {
            instance = new Client();
        }
        return instance;
    }

    /**
     * The listener is replaced on every call, but the key and query come from the first call only.
     * Later keys are ignored while a socket exists.
     */
    public void connectSocket(String apiKey, JSONObject userDetails, SocketListener listener) {
        try {
            socketListener = listener;
            if (mSocket == null) {
                mApiKey = apiKey;
                IO.Options opt = new IO.Options();

                // getString throws if either key is missing, which leaves mSocket null so a later
                // call can try again.
                String packageName = userDetails.getString(LibConstants.PACKAGE_NAME);
                String deviceIdentifier = userDetails.getString(LibConstants.DEVICE_IDENTIFIER).trim();
                // For example, key "k 1" and package "com.app" give
                // "apiKey=k+1&pName=com.app&dId=...&platform=REACT_NATIVE&type=MOBILE".
                opt.query =
                    "apiKey=" + URLEncoder.encode(apiKey, "utf-8") + "&pName=" + URLEncoder.encode(packageName, "utf-8") + (
                        (deviceIdentifier != null) ? ("&dId=" + URLEncoder.encode(deviceIdentifier, "utf-8")) : ""
                    ) + (
                        "&platform=REACT_NATIVE&type=MOBILE"
                    );
                // Handlers are attached before connect so the connection event cannot be missed.
                mSocket = IO.socket(LibConstants.BASE_URL, opt);
                listenEvents(apiKey);
                mSocket.connect();
            } else if (!mSocket.connected()) {
                mSocket.connect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call registers every handler again, so run it once per socket.
     */
    public void listenEvents(String apiKey) {
        mSocket.on(Events.ON_CONNECTION, onConnection);
        mSocket.on(Events.ON_SOCKET_ERROR, onSocket_error);
        mSocket.on(Events.ON_ERROR, onError);

        mSocket.on(Events.ON_ACK, onAcknowledge);
        mSocket.on(Events.ON_SCREENSHOT_REQ, onCaptureScreenshot);
        mSocket.on(Events.ON_PERMISSION, onPermission);
        mSocket.on(Events.MEMBER_ONLINE, onMembersOnline);
        mSocket.on(Events.DEV_ASYNC_REQ, onAsyncData);

        mSocket.on(Events.DEV_INFO_REQ, onDeviceInfo);

    }

    private Emitter.Listener onConnection = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if(socketListener != null) {
                socketListener.onConnectionSuccess();
            }

        }
    };

    private Emitter.Listener onSocket_error = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };

    private Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };

    private Emitter.Listener onAcknowledge = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };


    /**
     * Keeps the request so sendScreenshot can reply to its "requestFrom". A disabled service or a
     * missing listener goes to serviceDisabled instead.
     */
    private Emitter.Listener onCaptureScreenshot = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // A payload that is not JSON is caught below, and the stored request is left as it
                // was.
                requestFromUserID = new JSONObject(args[0].toString());
                if (socketListener != null && LibConstants.SCREENSHOT_SERVICE) {
                    socketListener.onScreenShotRequest();
                }else{
                    serviceDisabled("screenShot_request");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener onPermission = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (socketListener != null && LibConstants.PERMISSION_SERVICE) {
                socketListener.onPermissionRequest();
            }else{
                serviceDisabled("PERMISSION_SERVICE");

            }
        }
    };

    private Emitter.Listener onMembersOnline = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };

    private Emitter.Listener onAsyncData = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (socketListener != null && LibConstants.SHAREDPREF_SERVICE) {
                socketListener.onAsyncRequest();
            }else{
                serviceDisabled("SHAREDPREF_SERVICE");
            }
        }
    };

    private Emitter.Listener onDeviceInfo = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (socketListener != null && LibConstants.DEVICEINFO_SERVICE) {
                socketListener.onDeviceInfo();
            }else{
                serviceDisabled("DEVICEINFO_SERVICE");
            }
        }
    };

    /**
     * Emits whenever a socket exists, without checking connected().
     */
    public void sendPermission(JSONObject permissions) {
        if (mSocket != null) {
            mSocket.emit(Events.PERMISSION_LIST, permissions);
        }
    }

    /**
     * Replies to the most recent screenshot request, sending the route with it.
     */
    public void sendScreenshot(String base64Img,String route) {
        if (mSocket != null && LibConstants.SCREENSHOT_SERVICE) {
            try {
                mSocket.emit(Events.ON_SCREENSHOT, base64Img, requestFromUserID.getString("requestFrom"),route);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //auto screen shot capture on react native screen navigation
    public void screenNavigation(String image, String route) {
        if (mSocket != null ) {
            if (mSocket.connected() && LibConstants.SCREEN_NAVIGATION) {
                mSocket.emit(Events.ON_SCREENSHOT_AUTOMATIC,image, route);
            }
        }
    }

    public void shakeDevice(String image, String route) {
        if (mSocket != null ) {
            if (mSocket.connected() && LibConstants.SHAKE_SERVICE) {
                mSocket.emit(Events.ON_SCREENSHOT_SHAKE,image, route);
            }
        }
    }

    /**
     * Also goes to serviceDisabled when the socket is merely disconnected. A sent log triggers
     * onApiCall only while screen navigation is on.
     */
    public void sendNetworkLogs(String log) {
        if (mSocket != null && mSocket.connected() && LibConstants.NETWORK_SERVICE) {
            mSocket.emit(Events.EMIT_LOG, log);
            if (socketListener != null && LibConstants.SCREEN_NAVIGATION) {
                socketListener.onApiCall();
            }
        }else{
            serviceDisabled("NETWORK_SERVICE");
        }
    }

    public void sendAsyncLogs(String log) {
        if (mSocket != null) {
            if (mSocket.connected()) {
                mSocket.emit(Events.DEV_ASYNC_RES, log);
            }
        }
    }

    public void deviceInfo(JSONObject detail) {
        if (mSocket != null) {
            mSocket.emit(Events.EMIT_DEVICE_INIT,detail);
        }
    }

    public void deviceDetail(JSONObject deviceInfo) {
        if (mSocket != null) {
            mSocket.emit(Events.DEV_INFO_RES,deviceInfo);
        }
    }

    public void sendLog(String data) {
        if (mSocket != null) {
            mSocket.emit(Events.CUSTOM_LOG,data);
        }
    }

    public void serviceDisabled(String type){
    }

}
