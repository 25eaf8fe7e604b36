package com.valrinix.nvxrb.app.db.mod;

import android.content.Context;
import android.os.Environment;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePalApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds junk on external storage and in the app's caches: *.tmp, *.log and *.apk files and folders
 * named cache (with their contents). Every item starts selected. A scan posts ScanFinishedEvent
 * when it ends; from then on there are results, an empty list when it found nothing.
 */
public final class ScanManager {
    private static final ScanManager INSTANCE = new ScanManager();

    /** Posted when a scan ends. */
    public static class ScanFinishedEvent {
    }

    /** One junk file or cache folder; size in bytes. */
    public static class JunkFile {
        public File file;
        public long size;
        public boolean selected = true;
    }

    /** The junk of the last scan; null before the first scan has finished. */
    private List<JunkFile> results;

    private ScanManager() {
    }

    public static ScanManager getInstance() {
        return INSTANCE;
    }

    /** Scans (blocking: call it on a worker thread), keeps the results and posts ScanFinishedEvent. */
    public void scan() {
        List<JunkFile> found = new ArrayList<>();
        scanDir(Environment.getExternalStorageDirectory(), found);
        Context context = LitePalApplication.getContext();
        for (File cache : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            if (cache != null && !contains(found, cache)) {
                addFolder(cache, found);
            }
        }
        synchronized (this) {
            results = found;
        }
        EventBus.getDefault().post(new ScanFinishedEvent());
    }

    public synchronized List<JunkFile> getResults() {
        return results == null ? new ArrayList<JunkFile>() : new ArrayList<>(results);
    }

    /** True once a scan has finished, even one that found nothing. */
    public synchronized boolean hasResults() {
        return results != null;
    }

    public synchronized long getSelectedSize() {
        long size = 0;
        for (JunkFile junk : getResults()) {
            if (junk.selected) {
                size += junk.size;
            }
        }
        return size;
    }

    /** Deletes the selected items (a cache folder keeps itself, loses its contents); returns the bytes freed. */
    public synchronized long clean() {
        if (results == null) {
            return 0;
        }
        long freed = 0;
        List<JunkFile> left = new ArrayList<>();
        for (JunkFile junk : results) {
            if (junk.selected) {
                freed += delete(junk.file, junk.file.isDirectory());
            } else {
                left.add(junk);
            }
        }
        results = left;
        return freed;
    }

    private static void scanDir(File dir, List<JunkFile> found) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                if (name.equals("cache") || name.equals(".cache")) {
                    addFolder(file, found);
                } else {
                    scanDir(file, found);
                }
            } else if (name.endsWith(".tmp") || name.endsWith(".log") || name.endsWith(".apk")) {
                JunkFile junk = new JunkFile();
                junk.file = file;
                junk.size = file.length();
                found.add(junk);
            }
        }
    }

    /** Adds a cache folder that holds something. */
    private static void addFolder(File folder, List<JunkFile> found) {
        long size = sizeOf(folder);
        if (size > 0) {
            JunkFile junk = new JunkFile();
            junk.file = folder;
            junk.size = size;
            found.add(junk);
        }
    }

    private static boolean contains(List<JunkFile> found, File file) {
        for (JunkFile junk : found) {
            if (junk.file.getAbsolutePath().equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static long delete(File file, boolean keep) {
        long freed = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                freed += delete(child, false);
            }
        }
        long length = file.isFile() ? file.length() : 0;
        if (!keep && file.delete()) {
            freed += length;
        }
        return freed;
    }
}
