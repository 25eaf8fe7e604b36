/*
 * Holds one static list that each scan replaces as a whole. getRunningApps scans lazily on first
 * use and returns a copy, so callers cannot change the held list. refresh and getRunningApps share
 * the class lock, so a read never sees a scan half done.
 */
package com.valrinix.nvxrb.app.db.mod;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.valrinix.nvxrb.app.db.mod.mm.RunningAppInfo;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The running apps found by the last scan. A scan reads ActivityManager's processes, groups them by
 * package, leaves this app out and sums each app's total PSS.
 */
public final class RunningAppStore {
    private static List<RunningAppInfo> apps;

    private RunningAppStore() {
    }

    /** The apps of the last scan; scans first when none is held. */
    public static synchronized List<RunningAppInfo> getRunningApps() {
        if (apps == null) {
            refresh(LitePalApplication.getContext());
        }
        // The copy lets callers sort or drop entries without touching the held list.
        return new ArrayList<>(apps);
    }

    /** The memory of the held apps, in megabytes. */
    public static int getBoostMemSize() {
        // getTotalPss reports kilobytes, so the sum is in KB. It is a long so that many apps
        // cannot overflow an int.
        long kb = 0;
        for (RunningAppInfo app : getRunningApps()) {
            kb += app.memory;
        }
        // The division truncates: 1536 KB + 1000 KB = 2536 KB gives 2 MB.
        return (int) (kb / 1024);
    }

    static synchronized void refresh(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The map keeps one entry per package in first-seen order, so several processes of one app
        // merge into one entry.
        Map<String, RunningAppInfo> found = new LinkedHashMap<>();
        if (processes != null) {
            int[] pids = new int[processes.size()];
            for (int i = 0; i < pids.length; i++) {
                // The pids keep the process order, so memory[i] below belongs to processes.get(i).
                pids[i] = processes.get(i).pid;
            }
            Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(pids);
            for (int i = 0; i < pids.length; i++) {
                ActivityManager.RunningAppProcessInfo process = processes.get(i);
                // A process's first listed package names its app; without one, the process name
                // stands in.
                String pkg = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
                if (pkg == null || pkg.equals(context.getPackageName())) {
                    continue;
                }
                RunningAppInfo app = found.get(pkg);
                if (app == null) {
                    app = new RunningAppInfo();
                    app.packageName = pkg;
                    try {
                        // A package that cannot be looked up keeps its package name as its label.
                        app.label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        app.label = pkg;
                    }
                    found.put(pkg, app);
                }
                if (memory != null && memory[i] != null) {
                    // A missing memory entry adds nothing instead of failing the scan.
                    app.memory += memory[i].getTotalPss();
                }
            }
        }
        // With no process list the store becomes empty, not null, so getRunningApps does not
        // rescan on every call.
        apps = new ArrayList<>(found.values());
    }
}
