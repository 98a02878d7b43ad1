/*
 * Publishes the device's current connection kind (NONE, WIFI or MOBILE) to lifecycle observers.
 * While observers are active, a receiver for the connectivity-change broadcast is registered on
 * the stored context, and each broadcast recomputes the value. The receiver is removed when
 * observers go inactive. Every update goes through postValue, so it reaches observers on the main
 * thread later rather than immediately.
 */
package com.zalvidor.psx.capture.device.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LiveData for the current network type, updated on every connectivity change broadcast.
 */
public class NetworkLiveData extends LiveData<NetworkType> {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkLiveData.class);

    /**
     * Shared by every instance; it matches only the connectivity-change action.
     */
    private static IntentFilter NETWORK_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    private Context context;
    private ConnectivityManager connectivityManager;

    public NetworkLiveData(Context context) {
        this.context = context;
        connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onActive() {
        super.onActive();
        // The value is computed before registering, so a new observer gets the current state
        // without waiting for the next broadcast.
        updateValue();
        context.registerReceiver(networkReceiver, NETWORK_FILTER);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // LiveData alternates onActive and onInactive, so this removes the single registration
        // made there.
        context.unregisterReceiver(networkReceiver);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateValue();
        }
    };

    /**
     * No default network, or one that is not connected, gives NONE. A cellular transport gives
     * MOBILE. Missing capabilities or any other transport, such as ethernet, gives WIFI.
     */
    private void updateValue() {
        Network defaultNetwork = connectivityManager.getActiveNetwork();
        if (defaultNetwork == null) {
            postValue(NetworkType.NONE);
        } else {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(defaultNetwork);
            if ((networkInfo != null) && networkInfo.isConnected()) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(defaultNetwork);
                if (capabilities == null) {
                    LOGGER.info("Got null NetworkCapabilities object, treating as wifi.");
                    postValue(NetworkType.WIFI);
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    postValue(NetworkType.MOBILE);
                } else {
                    postValue(NetworkType.WIFI);
                }
            } else {
                postValue(NetworkType.NONE);
            }
        }
    }
}
