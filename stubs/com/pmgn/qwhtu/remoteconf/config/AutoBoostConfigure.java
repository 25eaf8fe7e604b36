package com.pmgn.qwhtu.remoteconf.config;

/**
 * Stand-in for the outside SDK's remote configuration of auto boost: no server, so the current
 * configuration is the default, with an interval of two hours.
 */
public class AutoBoostConfigure {
    private static final AutoBoostConfigure DEFAULT = new AutoBoostConfigure(2 * 60 * 60 * 1000L);

    /** Milliseconds between two auto boosts. */
    public final long interval;

    private AutoBoostConfigure(long interval) {
        this.interval = interval;
    }

    public static AutoBoostConfigure getCurrentConfigure() {
        return DEFAULT;
    }
}
