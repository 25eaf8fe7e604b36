package com.pmgn.qwhtu.analytics;

import android.content.Context;

import com.pmgn.qwhtu.log.Logger;

/**
 * Stand-in for the outside SDK's analytics: no server is joined, so each event is only recorded,
 * with its label, in the log.
 */
public final class Analytics {
    private Analytics() {
    }

    private static void record(String event, String label) {
        Logger.info("Analytics", label == null ? event : event + ": " + label);
    }

    public static void logSimple(String event) {
        record(event, null);
    }

    public static void logEvent(Context context, String event, String label) {
        record(event, label);
    }

    public static void logEntry(Context context, String entryPoint) {
        record("Entry", entryPoint);
    }

    public static void logStart(Context context, String entryPoint) {
        record("Start", entryPoint);
    }

    public static void logSettingsOpened(String entryPoint) {
        record("SettingsOpened", entryPoint);
    }

    public static void logEnableClicked(Context context, String label) {
        record("EnableClicked", label);
    }

    public static void logEnableGuideClosed(Context context) {
        record("EnableGuideClosed", null);
    }

    public static void logEnableGuideShown(Context context) {
        record("EnableGuideShown", null);
    }

    public static void logDialogShown(Context context) {
        record("DialogShown", null);
    }

    public static void logDialogClosed(Context context) {
        record("DialogClosed", null);
    }

    public static void logDialogAction(Context context, String label) {
        record("DialogAction", label);
    }

    public static void logBottomSheetShown(Context context) {
        record("BottomSheetShown", null);
    }

    public static void logBottomSheetClosed(Context context) {
        record("BottomSheetClosed", null);
    }

    public static void logBottomSheetAction(Context context, String label) {
        record("BottomSheetAction", label);
    }

    public static void logChargeMonitorShown(Context context) {
        record("ChargeMonitorShown", null);
    }

    public static void logUsageGuideShown(Context context) {
        record("UsageGuideShown", null);
    }

    public static void logGuideShown(Context context) {
        record("GuideShown", null);
    }

    public static void logUsageGranted(Context context) {
        record("UsageGranted", null);
    }

    public static void logBoostUsageGranted(Context context) {
        record("BoostUsageGranted", null);
    }

    public static void logCoolerUsageGranted(Context context) {
        record("CoolerUsageGranted", null);
    }

    public static void logUsageOpened(Context context) {
        record("UsageOpened", null);
    }

    public static void logFeatureOpened(Context context) {
        record("FeatureOpened", null);
    }

    public static void logNotificationAccessGranted(Context context, String label) {
        record("NotificationAccessGranted", label);
    }

    public static void logNotificationAccessFromSettings(Context context, String label) {
        record("NotificationAccessFromSettings", label);
    }

    public static void logNotificationSettingsOpened(Context context, String label) {
        record("NotificationSettingsOpened", label);
    }

    public static void trackBatterySaverEntry(Context context, String entryPoint) {
        record("BatterySaverEntry", entryPoint);
    }

    public static void trackCleanerEntry(Context context, String entryPoint) {
        record("CleanerEntry", entryPoint);
    }

    public static void trackCleanClick(Context context) {
        record("CleanClick", null);
    }

    public static void trackCoolerEntry(Context context, String entryPoint) {
        record("CoolerEntry", entryPoint);
    }

    public static void trackNotificationCleanerEntry(Context context, String entryPoint) {
        record("NotificationCleanerEntry", entryPoint);
    }
}
