package com.valrinix.nvxrb.app.svc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.app.db.mod.BatteryInfo;

/**
 * Records the charge session that ChargeMonitorActivity shows. Power connected starts it, the
 * first battery change at 100% while on power stores the charge time, power disconnected ends it.
 * Battery changes can't be declared in the manifest, so they are received on the application
 * context while power is connected.
 */
public class ChargeReceiver extends BroadcastReceiver {
    private static ChargeReceiver batteryReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        BatteryInfo battery = BatteryInfo.get();
        if (battery == null) {
            return;
        }
        SettingsStore store = new SettingsStore(context);
        int percent = battery.getPercent();
        long now = System.currentTimeMillis();
        Context app = context.getApplicationContext();
        String action = intent.getAction();
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            store.setStartPercent(percent);
            store.setStartTime(now);
            store.setEndPercent(percent);
            store.setEndTime(now);
            store.setChargeTime(0);
            if (batteryReceiver == null) {
                batteryReceiver = new ChargeReceiver();
                app.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            store.setEndPercent(percent);
            store.setEndTime(now);
            if (batteryReceiver != null) {
                app.unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
        } else if (percent >= 100 && store.getChargeTime() == 0) {
            store.setChargeTime(now);
        }
    }
}
