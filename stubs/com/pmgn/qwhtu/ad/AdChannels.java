package com.pmgn.qwhtu.ad;

/**
 * Stand-in for the outside ad SDK's channel list. No ad network is joined here, so no channel is
 * known to deliver its own view.
 */
public final class AdChannels {
    private AdChannels() {
    }

    public static boolean isViewChannel(String channel) {
        return false;
    }

    public static boolean isNative(String channel) {
        return false;
    }

    public static boolean isSupported(String type) {
        return false;
    }
}
