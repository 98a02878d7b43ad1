package com.zalvidor.psx.capture.device.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.lifecycle.LiveData;

/**
 * LiveData for the current power source, updated on every battery change broadcast.
 */
public class PowerLiveData extends LiveData<PowerSource> {

    private static IntentFilter POWER_FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    private Context context;

    public PowerLiveData(Context context) {
        this.context = context;
    }

    @Override
    protected void onActive() {
        super.onActive();
        // The battery broadcast is sticky, so registering returns the current state at once.
        updateValue(context.registerReceiver(powerReceiver, POWER_FILTER));
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        context.unregisterReceiver(powerReceiver);
    }

    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateValue(intent);
        }
    };

    /**
     * Plugged into any charger (AC, USB, wireless) gives CHARGER; otherwise, or with no battery
     * broadcast yet, BATTERY. postValue lets this run off the main thread.
     */
    private void updateValue(Intent batteryStatus) {
        int plugged = batteryStatus == null ? 0 : batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        postValue(plugged != 0 ? PowerSource.CHARGER : PowerSource.BATTERY);
    }
}
