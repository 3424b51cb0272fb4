/*
 * Records default-network connectivity as a status string in the shared
 * LibConstants.isNetworkConnected field, through a system callback that rewrites it each time the
 * default network becomes available or is lost.
 */
package com.belriren.mytrackflowlibrary.networkinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.belriren.mytrackflowlibrary.utils.LibConstants;

public class CheckNetworkStatus {

    Context context;
    // The one callback this process registers; it outlives each CheckNetworkStatus.
    static ConnectivityManager.NetworkCallback networkCallback;

    public CheckNetworkStatus(Context ctx) {
        this.context = ctx;
    }

    public void networkDetails() {
        // A held callback means an earlier call got this far, so new instances return here instead
        // of registering a second callback.
        if (networkCallback != null) {
            return;
        }
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Registered once, on the first call; later calls keep it.
            connMgr.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    LibConstants.isNetworkConnected = "Network_Available";
                }

                @Override
                public void onLost(Network network) {
                    LibConstants.isNetworkConnected = "Network_lost";
                }
            });
        }catch (Exception e){
            // The callback is assigned while the argument is evaluated, so a throw from the
            // register call leaves it set; clearing it lets a later networkDetails call retry.
            networkCallback = null;
            LibConstants.isNetworkConnected = "Network_Exception_Occured";
        }
    }
}
