package com.valrinix.nvxrb.app.db.mod.apps;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.valrinix.nvxrb.util.DeviceUtil;
import com.valrinix.nvxrb.util.SizeFormatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The installed apps, for a list of them. A loader reads the apps on its own worker thread, then
 * their sizes and foreground times, and tells its listener on the main thread.
 */
public class AppListModel {

    /** One installed app. */
    public static class AppEntry {
        public ApplicationInfo info;
        /** Label. */
        public String label;
        /** Icon, filled by prepareEntry. */
        public Drawable icon;
        /** Size in bytes (code, data and cache), -1 while unknown. */
        public long size = -1;
        /** The size as text, null while unknown. */
        public String sizeStr;
        /** Summary line: the package name. */
        public CharSequence summary;
        /** Launch count over the last year, filled by the list when it sorts by it. */
        public int launchCount;
        /** Time in the foreground over the last day, in ms: the battery use an app can read. */
        public long foregroundTime;
    }

    /** Which entries a rebuild keeps. */
    public interface SortKey {
        boolean accept(AppEntry entry);
    }

    /** Apps the user installed, and system apps the user updated. */
    public static final SortKey DEFAULT_KEY = new SortKey() {
        @Override
        public boolean accept(AppEntry entry) {
            return (entry.info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    || (entry.info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        }
    };

    /** By label. */
    public static final Comparator<AppEntry> DEFAULT_COMPARATOR = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return String.CASE_INSENSITIVE_ORDER.compare(a.label, b.label);
        }
    };

    /** Largest first, then by label. */
    public static final Comparator<AppEntry> SIZE_COMPARATOR = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return thenByLabel(Long.compare(b.size, a.size), a, b);
        }
    };

    /** Longest foreground time first, then by label. */
    public static final Comparator<AppEntry> BATTERY_COMPARATOR = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return thenByLabel(Long.compare(b.foregroundTime, a.foregroundTime), a, b);
        }
    };

    /** Most launched first, then by label. */
    public static final Comparator<AppEntry> LAUNCH_COUNT_COMPARATOR = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return thenByLabel(Integer.compare(b.launchCount, a.launchCount), a, b);
        }
    };

    private static int thenByLabel(int order, AppEntry a, AppEntry b) {
        return order != 0 ? order : DEFAULT_COMPARATOR.compare(a, b);
    }

    /** Told on the main thread. */
    public interface AppModelListener {
        /** The loader was resumed. */
        void onStart();

        /** The loader was paused. */
        void onStop();

        void onLoadEntriesCompleted();

        /** The list of the last rebuild, rebuilt after a package change. */
        void onRebuildComplete(ArrayList<AppEntry> entries);

        void onPackageSizeChanged(String packageName);

        void onAllSizesComputed();
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public AppListModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public AppListLoader createLoader(AppModelListener listener) {
        return new AppListLoader(listener);
    }

    /** Fills the label and icon when missing. */
    public void prepareEntry(AppEntry entry) {
        PackageManager pm = context.getPackageManager();
        if (entry.label == null) {
            entry.label = entry.info.loadLabel(pm).toString();
        }
        if (entry.icon == null) {
            entry.icon = entry.info.loadIcon(pm);
        }
    }

    private AppEntry newEntry(ApplicationInfo info) {
        AppEntry entry = new AppEntry();
        entry.info = info;
        entry.label = info.loadLabel(context.getPackageManager()).toString();
        entry.summary = info.packageName;
        return entry;
    }

    /**
     * The apps of one list. resume loads them once, then measures them (again: usage access may
     * have been granted meanwhile); pause stops the measuring; package changes reach it through
     * AppManager.
     */
    public class AppListLoader implements AppManager.AppChangeListener {
        private final AppModelListener listener;
        private final ExecutorService worker = Executors.newSingleThreadExecutor();
        /** Filled on the worker before loaded is set, changed on the main thread after. */
        private final ArrayList<AppEntry> all = new ArrayList<>();
        private volatile boolean loaded;
        private volatile boolean resumed;
        private boolean released;
        private SortKey lastKey;
        private Comparator<AppEntry> lastComparator;

        AppListLoader(AppModelListener listener) {
            this.listener = listener;
        }

        /** All the apps, empty until loaded. */
        public ArrayList<AppEntry> getEntries() {
            synchronized (all) {
                return new ArrayList<>(all);
            }
        }

        public void resume() {
            resumed = true;
            AppManager.getInstance(context).addListener(this);
            listener.onStart();
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    if (!loaded) {
                        load();
                    }
                    measure(getEntries(), true);
                }
            });
        }

        public void pause() {
            resumed = false;
            listener.onStop();
        }

        public void release() {
            released = true;
            resumed = false;
            AppManager.getInstance(context).removeListener(this);
            worker.shutdownNow();
        }

        /** The entries the key accepts, sorted; null until loaded. */
        public ArrayList<AppEntry> rebuild(SortKey key, Comparator<AppEntry> comparator) {
            if (!loaded) {
                return null;
            }
            lastKey = key;
            lastComparator = comparator;
            ArrayList<AppEntry> result = new ArrayList<>();
            for (AppEntry entry : getEntries()) {
                if (key.accept(entry)) {
                    result.add(entry);
                }
            }
            Collections.sort(result, comparator);
            return result;
        }

        private void load() {
            ArrayList<AppEntry> entries = new ArrayList<>();
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                if (!info.packageName.equals(context.getPackageName())) {
                    entries.add(newEntry(info));
                }
            }
            synchronized (all) {
                all.addAll(entries);
            }
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadEntriesCompleted();
                }
            });
        }

        /** Sizes need usage access on API 26+. Stops early when paused. */
        private void measure(List<AppEntry> entries, boolean whole) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || DeviceUtil.hasUsageAccess(context)) {
                Map<String, Long> times = foregroundTimes();
                for (final AppEntry entry : entries) {
                    if (!resumed) {
                        return;
                    }
                    final long size = sizeOf(entry.info);
                    final Long time = times.get(entry.info.packageName);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            entry.size = size;
                            entry.sizeStr = size < 0 ? null : SizeFormatter.format(size);
                            entry.foregroundTime = time != null ? time : 0;
                            listener.onPackageSizeChanged(entry.info.packageName);
                        }
                    });
                }
            }
            if (whole) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAllSizesComputed();
                    }
                });
            }
        }

        private long sizeOf(ApplicationInfo info) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Before API 26 only the APK's size can be read without hidden calls.
                return new File(info.sourceDir).length();
            }
            StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            try {
                StorageStats stats = manager.queryStatsForPackage(info.storageUuid, info.packageName, Process.myUserHandle());
                // The data bytes include the cache.
                return stats.getAppBytes() + stats.getDataBytes();
            } catch (PackageManager.NameNotFoundException | IOException | SecurityException e) {
                return -1;
            }
        }

        private Map<String, Long> foregroundTimes() {
            Map<String, Long> times = new HashMap<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long now = System.currentTimeMillis();
                for (UsageStats stats : manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 3600 * 1000L, now)) {
                    Long time = times.get(stats.getPackageName());
                    times.put(stats.getPackageName(), (time != null ? time : 0) + stats.getTotalTimeInForeground());
                }
            }
            return times;
        }

        private void post(final Runnable callback) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        callback.run();
                    }
                }
            });
        }

        @Override
        public void onPackageAdded(String packageName) {
            reread(packageName, true);
        }

        @Override
        public void onPackageChanged(String packageName) {
            reread(packageName, true);
        }

        @Override
        public void onPackageRemoved(String packageName) {
            reread(packageName, false);
        }

        @Override
        public void onSettingChanged(boolean enabled) {
        }

        /** Drops the package's entry, reads it again unless it is gone, and rebuilds the list. */
        private void reread(String packageName, boolean installed) {
            if (!loaded || packageName == null || packageName.equals(context.getPackageName())) {
                return;
            }
            AppEntry fresh = null;
            if (installed) {
                try {
                    fresh = newEntry(context.getPackageManager().getApplicationInfo(packageName, 0));
                } catch (PackageManager.NameNotFoundException e) {
                    // gone again
                }
            }
            synchronized (all) {
                for (Iterator<AppEntry> it = all.iterator(); it.hasNext(); ) {
                    if (it.next().info.packageName.equals(packageName)) {
                        it.remove();
                    }
                }
                if (fresh != null) {
                    all.add(fresh);
                }
            }
            if (lastKey != null) {
                listener.onRebuildComplete(rebuild(lastKey, lastComparator));
            }
            if (fresh != null) {
                final List<AppEntry> one = Collections.singletonList(fresh);
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        measure(one, false);
                    }
                });
            }
        }
    }
}
