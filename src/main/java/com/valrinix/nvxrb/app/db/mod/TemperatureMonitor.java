package com.valrinix.nvxrb.app.db.mod;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.litepal.LitePalApplication;

/**
 * Reads the battery temperature from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public final class TemperatureMonitor {
    private static final TemperatureMonitor INSTANCE = new TemperatureMonitor();

    private TemperatureMonitor() {
    }

    public static TemperatureMonitor getInstance() {
        return INSTANCE;
    }

    /** The battery temperature in degrees C (the broadcast gives tenths); 0 when none is known. */
    public float getTemperature() {
        Intent battery = LitePalApplication.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0f : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }
}
