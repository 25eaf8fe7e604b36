package com.valrinix.nvxrb.app.db.mod.mm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import com.valrinix.nvxrb.app.db.mod.BoostManager;
import com.valrinix.nvxrb.app.db.mod.RunningAppStore;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans and boosts on a worker thread, reporting to the given handler. Scan: 0 started, 1 per app
 * (obj the RunningAppInfo), 2 finished. Boost: 3 started, 4 per killed app (obj the app), 5
 * finished.
 */
public enum BoostEngine {
    INSTANCE;

    public void scanApps(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                for (RunningAppInfo app : RunningAppStore.getRunningApps()) {
                    handler.sendMessage(handler.obtainMessage(1, app));
                }
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /** Kills the background processes of each selected app, then rescans the running apps. */
    public void boostApps(List<RunningAppInfo> apps, final Handler handler) {
        final List<RunningAppInfo> targets = new ArrayList<>(apps);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) LitePalApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                handler.sendEmptyMessage(3);
                for (RunningAppInfo app : targets) {
                    if (app.selected) {
                        am.killBackgroundProcesses(app.packageName);
                        handler.sendMessage(handler.obtainMessage(4, app));
                    }
                }
                BoostManager.getInstance().refresh();
                handler.sendEmptyMessage(5);
            }
        }).start();
    }
}
