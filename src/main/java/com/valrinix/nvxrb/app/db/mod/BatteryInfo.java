package com.valrinix.nvxrb.app.db.mod;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.litepal.LitePalApplication;

/**
 * The battery state of the last (sticky) ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryInfo {
    private final int status;
    private final int percent;

    private BatteryInfo(Intent intent) {
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        percent = scale > 0 ? level * 100 / scale : level;
    }

    /** The current battery state, or null when no battery broadcast has been sent. */
    public static BatteryInfo get() {
        Intent intent = LitePalApplication.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent == null ? null : new BatteryInfo(intent);
    }

    /** Charging, or full while on the charger. */
    public boolean isCharging() {
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public int getPercent() {
        return percent;
    }
}
