/*
 * Sets what Robolectric's ConnectivityManager and battery broadcast report, so app code that reads
 * network or power state sees a chosen condition. wifi and mobile both go through network, which
 * sets a connected active network and its one transport; offline clears the active network. Each
 * method sets the state before it broadcasts, so a receiver that reads the manager when the
 * broadcast arrives already sees the new state.
 */
package com.zalvidor.psx.capture.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network and power the host reports, changed as the system changes them: the state, then
 * the broadcast that tells of it.
 */
public final class DeviceConditions {

    private DeviceConditions() {
    }

    public static void wifi(Context context) {
        network(context, ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static void mobile(Context context) {
        network(context, ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static void offline(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // A null active NetworkInfo is how this shadow reports that there is no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void network(Context context, int type, int transport) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        // The capabilities are keyed by the network that getActiveNetwork returns, so code that
        // asks for the active network's capabilities finds this transport.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** plugged: 0 on battery, else a BatteryManager.BATTERY_PLUGGED_* value. */
    public static void power(Context context, int plugged) {
        // The broadcast is sticky, so a registerReceiver call for ACTION_BATTERY_CHANGED made
        // later still returns this last plugged value, as with the system's battery broadcast.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }
}
