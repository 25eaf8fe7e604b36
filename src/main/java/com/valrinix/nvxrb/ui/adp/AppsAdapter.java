/*
 * RecyclerView adapter that shows the AppEntry list from an AppListLoader, which AppListModel
 * creates with this adapter passed in. Loader callbacks (onLoadEntriesCompleted,
 * onRebuildComplete, onAllSizesComputed) and AppManager package callbacks replace or patch the
 * entries list and notify the view; package callbacks also post AppsChangedEvent. Callers drive it
 * through resume(sortMode), pause() and unregister(). resume starts the loader, rebuilds the list
 * and adds this as an AppManager listener; pause stops the loader; unregister releases the loader
 * and removes the listener. The sort mode picks the comparator in rebuildList, and mode 4 also
 * pulls yearly launch counts from UsageStatsManager; each row's checkbox mirrors and updates
 * AppManager's selected packages.
 */
package com.valrinix.nvxrb.ui.adp;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.apps.AppListModel;
import com.valrinix.nvxrb.app.db.mod.apps.AppListModel.AppEntry;
import com.valrinix.nvxrb.app.db.mod.apps.AppListModel.AppListLoader;
import com.valrinix.nvxrb.app.db.mod.apps.AppListModel.AppModelListener;
import com.valrinix.nvxrb.app.db.mod.apps.AppManager;
import com.valrinix.nvxrb.app.db.mod.apps.AppManager.AppChangeListener;
import com.valrinix.nvxrb.event.AppsChangedEvent;
import com.valrinix.nvxrb.util.DeviceUtil;
import com.pmgn.qwhtu.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for showing all the apps on the device as a list.
 */
public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AppChangeListener,
        AppModelListener {

    /**
     * Used for system services, for starting the usage-access settings screen and for AppManager
     * lookups.
     */
    private final Context context;
    /**
     * Starts as the loader's entries and is replaced by rebuilds. It can become null when a forced
     * rebuild returns null, which is why the count and package callbacks check for null.
     */
    private ArrayList<AppEntry> entries;
    private final AppListLoader appListLoader;
    /**
     * Set by onLoadEntriesCompleted. Until then, rebuildList refuses to run while the list is
     * empty.
     */
    private boolean entriesLoaded;
    private final AppListModel appModel;
    private int defaultSort;
    /**
     * Starting at -1 means the first setSortMode call always differs and rebuilds. In rebuildList,
     * -1 falls through to the default comparator.
     */
    private int sortMode = -1;
    /**
     * Makes resume and pause idempotent, so the loader is resumed or paused only once per
     * transition.
     */
    private boolean resumed;
    private ItemClickListener clickListener;
    private LoadListener loadListener;

    public AppsAdapter(AppListModel appModel, Context context, int defaultSort) {

        long startMs = System.currentTimeMillis();

        this.appModel = appModel;
        // The adapter implements AppModelListener and is handed to the loader, so the loader's
        // completion callbacks arrive here.
        appListLoader = appModel.createLoader(this);
        this.defaultSort = defaultSort;
        this.context = context;
        entries = appListLoader.getEntries();

        Logger.debug("xxx", "AppsAdapter cons cost:" + (System.currentTimeMillis() - startMs));
    }


    /**
     * Runs only for sort mode 4 on API 21 and above. For each usage record whose package is not a
     * never-updated system app, it copies the hidden launch count into every matching entry, then
     * re-sorts by launch count and refreshes the list.
     */
    private void loadLaunchCounts() {

        // Only load usage stats for the "most used" sorting
        if (sortMode != 4 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // only last year's stats are interesting
        Calendar calendar = Calendar.getInstance();
        // The query window runs from one calendar year before now up to the current time.
        calendar.add(Calendar.YEAR, -1);

        // get the usage stats
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> statsList = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_YEARLY, calendar.getTimeInMillis(), System.currentTimeMillis());

        // No stats usually means usage access has not been granted
        if (statsList.size() == 0) {
            // The settings screen is opened, but the method carries on. The loop then runs over
            // the empty list, and the list is still re-sorted.
            context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }

        // Copy the launch counts of non-system apps into the matching entries
        PackageManager packageManager = context.getPackageManager();
        for (UsageStats stats : statsList) {

            boolean isSystem = false;
            ApplicationInfo appInfo = null;

            try {
                appInfo = packageManager.getApplicationInfo(
                        stats.getPackageName(), PackageManager.GET_META_DATA);

                // Only system apps that were never updated count as system. For example, flags
                // carrying both FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP give false, so the app
                // keeps its count.
                isSystem = ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                        && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Packages that cannot be resolved are skipped as system, which also keeps appInfo
                // non-null in the loop below.
                isSystem = true;
            }

            if (isSystem) {
                continue;
            }

            try {
                // mLaunchCount is a hidden field, read through reflection
                for (AppEntry entry : entries) {
                    if (entry.info.packageName.equals(appInfo.packageName)) {
                        // The private int field is read by reflection. If the lookup fails, the
                        // rest of the inner loop is abandoned for this package only.
                        entry.launchCount = stats.getClass().getDeclaredField("mLaunchCount").getInt(stats);
                    }
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        sortAndNotify();
    }

    private void sortAndNotify() {
        // Reached only through loadLaunchCounts after its mode-4 check, so the launch-count order
        // matches the active sort mode.
        Collections.sort(entries, AppListModel.LAUNCH_COUNT_COMPARATOR);
        notifyDataSetChanged();
    }

    /**
     * 排序模式  respond to a sort/filter change.
     */
    public void setSortMode(int newMode) {

        // Repeating the current mode is a no-op. A real change forces a rebuild, which replaces
        // the list even if the rebuild returns null.
        if (newMode == sortMode) {
            return;
        }
        sortMode = newMode;
        rebuildList(true);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View rootView = inflater.inflate(R.layout.item_app, parent, false);

        return new AppViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        if (!(holder instanceof AppViewHolder)) {
            return;
        }

        AppViewHolder vh = (AppViewHolder) holder;

        final AppEntry entry = entries.get(pos);
        // The entry is locked while its fields are read and prepareEntry runs on it, so other code
        // that synchronizes on the same entry waits.
        synchronized (entry) {
            vh.entry = entry;

            if (entry.label != null) {
                vh.label.setText(entry.label);
            }


            // prepareEntry runs before the icon is read, so an icon it fills in appears during
            // this bind.
            appModel.prepareEntry(entry);

            if (entry.icon != null) {
                vh.icon.setImageDrawable(entry.icon);
            }

            // If the size text is set, it shows. Otherwise, on API 26 and later without usage
            // access, both spinner and text are hidden; in all other cases the spinner shows.
            if (entry.sizeStr != null) {
                // sizeStr is non-null here, so showSize displays sizeStr. "Invalid Size" is used
                // only when sizeStr is null and size is -1.
                vh.showSize("Invalid Size");
                vh.progressBar.setVisibility(View.GONE);
                vh.sizeText.setVisibility(View.VISIBLE);
            } else {
                // On API 26 and above without usage access, neither the spinner nor the size text
                // is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !DeviceUtil.hasUsageAccess(context)) {
                    vh.progressBar.setVisibility(View.GONE);
                    vh.sizeText.setVisibility(View.GONE);
                } else {
                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.sizeText.setVisibility(View.GONE);
                }
            }

            vh.summary.setText(entry.summary);

            // The old listener is detached before the checked state is synced. Otherwise,
            // setChecked on a recycled holder would select or deselect packages through the
            // previous row's listener.
            vh.checkBox.setOnCheckedChangeListener(null);
            AppManager appManager = AppManager.getInstance(context);
            if (appManager.isSelected(entry.info.packageName)) {
                // setChecked is called only when the state actually differs, which avoids
                // redundant redraws.
                if (!vh.checkBox.isChecked()) {
                    vh.checkBox.setChecked(true);
                }
            } else {
                if (vh.checkBox.isChecked()) {
                    vh.checkBox.setChecked(false);
                }
            }

            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Context context = buttonView.getContext();
                    // If there is no context or no app info, a toggle changes the checkbox but not
                    // AppManager's selection.
                    if (context != null && entry.info != null) {
                        AppManager appManager = AppManager.getInstance(context);
                        if (isChecked) {
                            appManager.select(entry.info.packageName);
                        } else {
                            appManager.deselect(entry.info.packageName);
                        }
                    }
                }
            });

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reports the entry captured in this bind, so a recycled holder
                    // always reports its current row.
                    if (clickListener != null) {
                        clickListener.onItemClick(entry);
                    }
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads are ignored, so notifyItemChanged(pos, packageName) still rebinds the whole
        // row.
        onBindViewHolder(holder, position);
    }


    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onLoadEntriesCompleted() {
        Logger.debug("AppsAdapter", "onLoadEntriesCompleted");
        // The flag is set before the rebuild, so the empty-list guard in rebuildList lets this
        // rebuild through.
        entriesLoaded = true;

        rebuildList(false);

        if (loadListener != null) {
            loadListener.onLoaded();
        }
    }

    @Override
    public void onRebuildComplete(ArrayList<AppEntry> entries) {
        Logger.debug("TRACE", "onRebuildComplete: " + entries.size());
        // The loader's list replaces the current one outright, and every row is redrawn.
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public void onPackageSizeChanged(String packageName) {
        Logger.debug("AppsAdapter", "onPackageSizeChanged...");
        final int count = entries != null ? entries.size() : 0;
        // Only the first entry with the package name is refreshed. If nothing matches, no row is
        // updated.
        for (int i = 0; entries != null && i < count; i++) {
            AppEntry entry = entries.get(i);
            if (entry.info.packageName.equals(packageName)) {
                notifyItemChanged(i, packageName);
                break;
            }
        }
    }

    @Override
    public void onAllSizesComputed() {
        Logger.debug("AppsAdapter", "onAllSizesComputed");
        // The list is rebuilt with the current comparator. loadLaunchCounts then does nothing
        // unless the mode is 4, in which case it re-sorts by launch count.
        rebuildList(false);
        loadLaunchCounts();
        notifyDataSetChanged();
    }

    @Override
    public void onPackageAdded(String packageName) {

        if (entries == null) {
            return;
        }

        int pos = 0;
        for (AppEntry entry : entries) {
            // When packageName is null or an entry lacks info, a removal is notified at the
            // current position and the method returns without posting AppsChangedEvent.
            if (packageName == null || entry == null || entry.info == null) {
                notifyItemRemoved(pos);
                return;
            }

            if (entry.info.packageName.equals(packageName)) {
                notifyItemChanged(pos, packageName);
                break;
            }
            pos++;
        }
        // Posted after the loop whether or not any row matched.
        EventBus.getDefault().post(new AppsChangedEvent());
    }

    @Override
    public void onPackageChanged(String packageName) {

        if (entries == null) {
            return;
        }

        int pos = 0;
        for (AppEntry entry : entries) {
            if (entry.info.packageName.equals(packageName)) {
                notifyItemChanged(pos, packageName);
                break;
            }
            pos++;
        }
        EventBus.getDefault().post(new AppsChangedEvent());
    }

    @Override
    public void onPackageRemoved(String packageName) {
        if (entries == null) {
            return;
        }

        int pos = 0;
        for (AppEntry entry : entries) {
            if (packageName == null || entry == null || entry.info == null) {
                notifyItemRemoved(pos);
                return;
            }

            // The entry is removed from the list before notifyItemRemoved at the same index, so
            // the adapter's count and the list stay in step.
            if (entry.info.packageName.equals(packageName)) {
                entries.remove(pos);
                notifyItemRemoved(pos);
                break;
            }
            pos++;
        }
        // Posted after the loop, including when no entry matched.
        EventBus.getDefault().post(new AppsChangedEvent());
    }

    @Override
    public void onSettingChanged(boolean enabled) {
        // ignore
    }

    /**
     * The first call after construction or pause stores the mode, resumes the loader and forces a
     * rebuild. Later calls only go through setSortMode. The AppManager listener is added on every
     * call, whichever branch ran.
     */
    public void resume(int sortMode) {

        long start = System.currentTimeMillis();
        Logger.debug("AppsAdapter", "Resume!  mResumed=" + resumed);

        if (!resumed) {
            resumed = true;
            this.sortMode = sortMode;
            appListLoader.resume();
            rebuildList(true);
        } else {
            setSortMode(sortMode);
        }

        Logger.debug("xxx", "AppsAdapter resume cost:" + (System.currentTimeMillis() - start));
        AppManager.getInstance(context).addListener(this);
    }

    /**
     * Only the loader is paused here; the AppManager listener stays registered until unregister.
     */
    public void pause() {
        if (resumed) {
            resumed = false;
            appListLoader.pause();
        }
    }


    public void unregister() {
        appListLoader.release();
        AppManager.getInstance(context).removeListener(this);
    }

    /**
     * Rebuilds the list with the comparator of the current sort mode. With
     * forceReload the result replaces the list even when it is null.
     */
    public void rebuildList(boolean forceReload) {

        // The early return needs all three conditions. A non-empty initial list from the loader
        // can still be rebuilt before loading completes.
        if (!entriesLoaded && entries != null && entries.isEmpty()) {
            Logger.debug("AppsAdapter", "Don't rebuild the list until all the app entries are loaded");
            return;
        }

        Logger.debug("AppsAdapter", "Rebuilding app list...");

        // The key is always DEFAULT_KEY; only the comparator varies with the mode.
        AppListModel.SortKey key = AppListModel.DEFAULT_KEY;
        Comparator<AppEntry> cmp;
        // Mode 4 sorts by launch count, 2 by battery, 1 by size, and any other value, including
        // the initial -1, uses the default comparator.
        switch (sortMode) {
            case 4:
                cmp = AppListModel.LAUNCH_COUNT_COMPARATOR;
                break;
            case 2:
                cmp = AppListModel.BATTERY_COMPARATOR;
                break;
            case 1:
                cmp = AppListModel.SIZE_COMPARATOR;
                break;
            default:
                cmp = AppListModel.DEFAULT_COMPARATOR;
                break;
        }

        ArrayList<AppEntry> filteredEntries = appListLoader.rebuild(key, cmp);

        // Don't change list if not ready
        if (filteredEntries == null && !forceReload) {
            return;
        }

        entries = filteredEntries;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(AppEntry entry);
    }

    public interface LoadListener {
        void onLoaded();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Caches the row's view lookups. entry is set during binding and is read by showSize.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;
        public TextView sizeText;
        public TextView summary;
        public CheckBox checkBox;
        public ProgressBar progressBar;
        AppEntry entry;

        public AppViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.label = (TextView) view.findViewById(R.id.label);
            this.sizeText = (TextView) view.findViewById(R.id.app_size);
            this.summary = (TextView) view.findViewById(R.id.summary);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            this.progressBar = (ProgressBar) view.findViewById(R.id.indeterminate_progressbar);
        }

        /**
         * Must be called after entry is assigned in onBindViewHolder, because it reads entry's
         * size fields.
         */
        public void showSize(CharSequence invalidSize) {
            // sizeStr takes priority. The invalidSize text is used only when sizeStr is null and size
            // is -1; otherwise sizeText keeps its previous text.
            if (entry.sizeStr != null) {
                SpannableString sizeStr = new SpannableString(entry.sizeStr);
                sizeText.setText(sizeStr);
                Logger.debug("AppsAdapter", "sizeStr = " + sizeStr);
            } else if (entry.size == -1L) {
                sizeText.setText(invalidSize);
            }
        }
    }
}
