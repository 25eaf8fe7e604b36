package com.valrinix.nvxrb.app.db.mod;

import org.litepal.LitePalApplication;

/**
 * Keeps the running-app store up to date.
 */
public final class BoostManager {
    private static final BoostManager INSTANCE = new BoostManager();

    private BoostManager() {
    }

    public static BoostManager getInstance() {
        return INSTANCE;
    }

    /** Rescans the running apps into RunningAppStore. */
    public void refresh() {
        RunningAppStore.refresh(LitePalApplication.getContext());
    }
}
