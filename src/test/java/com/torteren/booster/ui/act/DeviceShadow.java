package com.torteren.booster.ui.act;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The device's side of ActivityManager for the tests: each process's memory (KB) as the test sets
 * it, and every kill it receives, which a test may hold back until it releases them.
 */
@Implements(ActivityManager.class)
public class DeviceShadow extends ShadowActivityManager {
    static final Map<Integer, Integer> pss = new HashMap<>();
    static final List<String> killed = new CopyOnWriteArrayList<>();
    static CountDownLatch release = new CountDownLatch(0);

    static void clear() {
        pss.clear();
        killed.clear();
        release = new CountDownLatch(0);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] info = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            info[i] = new Debug.MemoryInfo();
            info[i].dalvikPss = pss.containsKey(pids[i]) ? pss.get(pids[i]) : 0;
        }
        return info;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        try {
            release.await();
        } catch (InterruptedException ignored) {
        }
        killed.add(packageName);
    }
}
