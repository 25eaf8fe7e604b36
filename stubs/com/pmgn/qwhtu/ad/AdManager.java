package com.pmgn.qwhtu.ad;

import android.content.Context;

import com.google.android.gms.ads.d;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside ad service, which is not rebuilt: each placement can be asked for, but
 * its load, preload, prepare and show calls change nothing, it is never loaded, and its requests
 * return null and never call back.
 */
public final class AdManager {
    public static final String BOOST_PLACEMENT = "boost";
    public static final String PLACEMENT = "charge_monitor";
    public static final String SHARED = "shared";
    public static final String BATTERY_MAIN = "battery_main";
    public static final String BATTERY_INTERSTITIAL = "battery_interstitial";
    public static final String BATTERY_EXTRA = "battery_extra";
    public static final String COOLER_MAIN = "cooler_main";
    public static final String COOLER_INTERSTITIAL = "cooler_interstitial";
    public static final String COOLER_EXTRA = "cooler_extra";
    public static final String INTERSTITIAL_AD = "cleaner_interstitial";
    public static final String NATIVE_AD = "cleaner_native";
    public static final String EXIT_AD = "cleaner_exit";
    public static final String SPLASH_AD = "cleaner_splash";
    public static final String BANNER_AD = "notification_banner";

    private static final Map<String, Placement> placements = new HashMap<>();

    private AdManager() {
    }

    public static synchronized Placement get(Context context, String name) {
        Placement placement = placements.get(name);
        if (placement == null) {
            placement = new Placement();
            placements.put(name, placement);
        }
        return placement;
    }

    public static Placement getLoader(Context context, String name) {
        return get(context, name);
    }

    public static Placement forPlacement(Context context, String name) {
        return get(context, name);
    }

    public static synchronized void release(Context context, String name) {
        placements.remove(name);
    }

    public interface AdCallback {
        void onAdLoaded(AdResult adResult);
    }

    public interface AdListener {
        void onAdLoaded(AdResult adResult);
    }

    public interface OnAdLoadedListener {
        void onAdLoaded(AdResult adResult);
    }

    /** One ad placement. No ad is served, so it never loads. */
    public static final class Placement {
        public void preload(Context context) {
        }

        public void preload(Context context, d size) {
        }

        public void preload(Context context, boolean flag, d size) {
        }

        public void preload(Context context, int width, int height, boolean adFree) {
        }

        public void prepare(Context context, boolean enabled, d size) {
        }

        public void loadBanner(Context context, boolean adFree, d size) {
        }

        public void loadAd(Context context, d size) {
        }

        public void loadInterstitial(Context context, boolean adFree) {
        }

        public boolean isLoaded() {
            return false;
        }

        public void show() {
        }

        public void show(Context context) {
        }

        public void show(Context context, boolean adFree) {
        }

        public void showNow() {
        }

        public AdResult getAd(AdCallback callback) {
            return null;
        }

        public AdResult requestAd(OnAdLoadedListener listener) {
            return null;
        }

        public AdResult fetch(AdListener listener) {
            return null;
        }
    }
}
