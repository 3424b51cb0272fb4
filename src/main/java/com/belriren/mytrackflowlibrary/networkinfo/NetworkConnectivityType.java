package com.belriren.mytrackflowlibrary.networkinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkConnectivityType {

    Context context;

    public NetworkConnectivityType(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns "WIFI", "MOBILE", "VPN" or "No Network", and never null.
     */
    public String getConnectivityType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // API 23 and later use capabilities of the active network, while older releases use the
        // NetworkInfo type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (cm == null) {
                return "No Network";
            }
            // The checks below run in order, so a network with both Wi-Fi and VPN transports
            // reports WIFI. VPN is reported only when neither Wi-Fi nor cellular is present.
            final Network currentNetwork = cm.getActiveNetwork();
            NetworkCapabilities caps = cm.getNetworkCapabilities(currentNetwork);
            // Null when there is no active network or it went away between the two calls.
            if (caps == null) {
               return "No Network";
            }
            //assuming only one at a time
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "MOBILE";
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return "VPN";
            } else {
                return "No Network";
            }
        } else {
            if (cm == null) {
                return "No Network";
            }

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork == null) {
                return "No Network";
            }
            // Ethernet, Bluetooth and other types fall through to "No Network", as in the branch
            // above.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";

            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "MOBILE";

            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {
                return "VPN";
            } else {
                return "No Network";
            }
        }
    }

}
