/*
 * Keeps one instance per application context that holds the filter's kept-app flags in a private
 * preferences file and a listener list fed by one package broadcast receiver, registered in the
 * constructor. select and deselect write the flags with apply, and isSelected reads them back with
 * false as the default, so an app that was never selected and one that was deselected answer the
 * same. Listeners must be added through addListener before a broadcast can reach them; each
 * received broadcast becomes one callback per listener.
 */
package com.valrinix.nvxrb.app.db.mod.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps checked in the notification filter, kept in SharedPreferences: the notification cleaner
 * leaves their notifications alone. Passes package broadcasts (added, changed, removed) to its
 * listeners, on the main thread.
 */
public class AppManager {
    private static AppManager instance;

    private final Context context;
    private final SharedPreferences selected;
    private final List<AppChangeListener> listeners = new ArrayList<>();

    public interface AppChangeListener {
        void onPackageAdded(String packageName);

        void onPackageChanged(String packageName);

        void onPackageRemoved(String packageName);

        /** The notification cleaner was switched on or off. */
        void onSettingChanged(boolean enabled);
    }

    /** One per application. */
    public static synchronized AppManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity with the application context, so passing an Activity still returns
        // the shared instance and no Activity is kept.
        if (instance == null || instance.context != app) {
            instance = new AppManager(app);
        }
        return instance;
    }

    private AppManager(final Context context) {
        this.context = context;
        selected = context.getSharedPreferences("notification_filter", Context.MODE_PRIVATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry their package name as a package: data URI, and a filter with
        // actions but no data scheme would not match them.
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // For data such as package:com.example.app this yields com.example.app; with no
                // data, every listener gets null.
                String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
                // Iterates a copy so a listener may add or remove listeners during its callback
                // without a ConcurrentModificationException.
                for (AppChangeListener listener : new ArrayList<>(listeners)) {
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                        listener.onPackageAdded(packageName);
                    } else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
                        listener.onPackageChanged(packageName);
                    } else {
                        // Only the three filtered actions arrive, so this branch handles
                        // ACTION_PACKAGE_REMOVED.
                        listener.onPackageRemoved(packageName);
                    }
                }
            }
        }, filter);
    }

    /** True when the app's notifications are kept. */
    public boolean isSelected(String packageName) {
        return selected.getBoolean(packageName, false);
    }

    public void select(String packageName) {
        selected.edit().putBoolean(packageName, true).apply();
    }

    public void deselect(String packageName) {
        // Removing the key rather than storing false keeps the file to selected apps only, and
        // isSelected still returns false.
        selected.edit().remove(packageName).apply();
    }

    public void addListener(AppChangeListener listener) {
        // A listener added twice still gets one callback per broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppChangeListener listener) {
        listeners.remove(listener);
    }
}
