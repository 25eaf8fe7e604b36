/*
 * Wraps one private SharedPreferences file named "settings". Each getter reads one key and falls
 * back to a default when the key is absent; each setter writes one key through apply. Times and
 * counts default to 0, auto boost defaults to on, and the guide and notification-cleaning flags
 * default to off.
 */
package com.valrinix.nvxrb.app.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and times. Times are epoch milliseconds; "mark", "reset" and "record"
 * store the current time.
 */
public class SettingsStore {
    private final SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private void put(String key, long value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after this call already sees the new value.
        prefs.edit().putLong(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLastBatterySaveTime() {
        // 0 means never saved, so the time elapsed since it equals the whole epoch time.
        return prefs.getLong("battery_save_time", 0);
    }

    public void markBatterySaved() {
        put("battery_save_time", System.currentTimeMillis());
    }

    public int getAutoSaveCount() {
        return prefs.getInt("auto_save_count", 0);
    }

    public void setAutoSaveCount(int count) {
        // Stores the count as given; nothing here increments it or keeps it from going negative.
        prefs.edit().putInt("auto_save_count", count).apply();
    }

    public void recordBoost() {
        put("boost_time", System.currentTimeMillis());
    }

    public boolean isAutoBoostPending() {
        return prefs.getBoolean("auto_boost_pending", false);
    }

    public void setAutoBoostPending(boolean pending) {
        put("auto_boost_pending", pending);
    }

    /**
     * Unlike the record calls, this takes the caller's time rather than now.
     */
    public void setLastAutoBoostTime(long time) {
        put("auto_boost_time", time);
    }

    public boolean isAutoBoostEnabled() {
        // The default is true, unlike the other flags, so auto boost is on until it is turned off.
        return prefs.getBoolean("auto_boost", true);
    }

    public void setAutoBoostEnabled(boolean enabled) {
        put("auto_boost", enabled);
    }

    /** The last charge session, written by ChargeReceiver. */
    public int getStartPercent() {
        return prefs.getInt("charge_start_percent", 0);
    }

    public void setStartPercent(int percent) {
        prefs.edit().putInt("charge_start_percent", percent).apply();
    }

    public void setEndPercent(int percent) {
        prefs.edit().putInt("charge_end_percent", percent).apply();
    }

    public void setStartTime(long time) {
        // The charge-session times are stored as given, so the caller decides what counts as
        // start, end and charge time.
        put("charge_start_time", time);
    }

    public void setEndTime(long time) {
        put("charge_end_time", time);
    }

    public void setChargeTime(long time) {
        put("charge_time", time);
    }

    public int getEndPercent() {
        return prefs.getInt("charge_end_percent", 0);
    }

    public long getStartTime() {
        return prefs.getLong("charge_start_time", 0);
    }

    public long getEndTime() {
        return prefs.getLong("charge_end_time", 0);
    }

    public long getChargeTime() {
        return prefs.getLong("charge_time", 0);
    }

    public long getLastCleanTime() {
        return prefs.getLong("clean_time", 0);
    }

    public void resetCleanTime() {
        // Storing now makes the time since the last clean start again from zero.
        put("clean_time", System.currentTimeMillis());
    }

    public long getLastCoolTime() {
        return prefs.getLong("cool_time", 0);
    }

    public void setLastCoolTime(long time) {
        put("cool_time", time);
    }

    public boolean isGuideShown() {
        // Stays false until setGuideShown(true). MainActivity reads it to send launcher starts to
        // the guide.
        return prefs.getBoolean("guide_shown", false);
    }

    public void setGuideShown(boolean shown) {
        put("guide_shown", shown);
    }

    public boolean isNotificationCleanEnabled() {
        // Off by default, so notifications are left alone until this is enabled.
        return prefs.getBoolean("notification_clean", false);
    }

    public void setNotificationCleanEnabled(boolean enabled) {
        put("notification_clean", enabled);
    }
}
