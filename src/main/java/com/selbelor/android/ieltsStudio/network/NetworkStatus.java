/*
 * Wraps a Context so callers can ask whether the device is online; each getInstance makes a new
 * instance that defers to CommonUtilities.
 */
package com.selbelor.android.ieltsStudio.network;

import android.content.Context;

import com.selbelor.android.ieltsStudio.utils.CommonUtilities;

public class NetworkStatus {

    private final Context context;

    private NetworkStatus(Context context) {
        this.context = context;
    }

    public static NetworkStatus getInstance(Context context) {
        return new NetworkStatus(context);
    }

    public boolean isConnectedToInternet() {
        return CommonUtilities._isNetworkAvailable(context);
    }
}
