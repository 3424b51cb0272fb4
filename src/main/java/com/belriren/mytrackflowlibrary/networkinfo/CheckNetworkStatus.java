package com.belriren.mytrackflowlibrary.networkinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import com.belriren.mytrackflowlibrary.utils.LibConstants;

/**
 * Copies default-network changes into LibConstants.isNetworkConnected so the status can be read
 * without querying the system.
 */
public class CheckNetworkStatus {

    Context context;

    public CheckNetworkStatus(Context ctx) {
        this.context = ctx;
    }

    public void networkDetails() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();

            // Call once, because each call adds one more registered callback.
            connMgr.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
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
            // Any failure, such as a missing permission, leaves this status string rather than
            // propagating.
            LibConstants.isNetworkConnected = "Network_Exception_Occured";
        }
    }
}
