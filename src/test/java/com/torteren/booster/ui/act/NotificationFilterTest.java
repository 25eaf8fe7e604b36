/*
 * Robolectric tests of the notification filter screen and its app adapter, which list installed
 * apps with their storage size and usage and let apps be checked into the AppManager selection.
 * Before each test, three packages are installed with storage stats and yearly and daily usage
 * stats, and the usage-stats app op is granted. waitFor combines real sleeps with main-looper
 * time, so it waits for work finishing on other threads as well as for posted tasks, polling until
 * the rows match. rows reads the attached rows of a RecyclerView, while labels binds each adapter
 * position to a fresh holder without any list. A fresh AppManager must still report a checked app,
 * so the selection outlives the screen.
 */
package com.torteren.booster.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.apps.AppListModel;
import com.valrinix.nvxrb.app.db.mod.apps.AppManager;
import com.valrinix.nvxrb.ui.adp.AppsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NotificationFilterTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Three apps (size, launches a year, foreground ms a day), usage access granted. */
    @Before
    public void installApps() {
        // The values give every sort order a different sequence: by label Alpha, Bravo, charlie;
        // by size Bravo (3 << 20 = 3,145,728 bytes, "3MB"), Alpha (2MB), charlie (1MB); by
        // launches charlie 9, Alpha 5, Bravo 0; by foreground time Bravo 3,600,000, charlie
        // 600,000, Alpha 0. The install order b, c, a matches none of them.
        install("com.b", "Bravo", 3 << 20, 0, 3600_000);
        install("com.c", "charlie", 1 << 20, 9, 600_000);
        install("com.a", "Alpha", 2 << 20, 5, 0);
        // Grants the usage-stats app op to this app, so the code under test may read the usage
        // stats installed here.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private void install(String pkg, String label, long bytes, int launches, long foregroundMs) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The shadow's storage stats are registered under UUID_DEFAULT below, so the app's
        // storageUuid must match for its size to be found.
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(app.getPackageManager()).installPackage(info);
        StorageStats size = new StorageStats();
        size.codeBytes = bytes;
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), size);
        UsageStats usage = new UsageStats();
        usage.mPackageName = pkg;
        // The latest possible end time, so a query over any range up to now overlaps these stats.
        usage.mEndTimeStamp = Long.MAX_VALUE;
        usage.mLaunchCount = launches;
        usage.mTotalTimeInForeground = foregroundMs;
        ShadowUsageStatsManager stats = shadowOf(app.getSystemService(UsageStatsManager.class));
        stats.addUsageStats(UsageStatsManager.INTERVAL_YEARLY, usage);
        stats.addUsageStats(UsageStatsManager.INTERVAL_DAILY, usage);
    }

    /**
     * Runs up to 250 rounds of 20 ms real sleep plus 20 ms of looper time, about 5 s in all. It
     * then checks once more, so a timeout fails through assertTrue.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String rows(RecyclerView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // A hidden view reads as "-", so a row whose size is not computed yet does not match
            // "2MB 3MB 1MB" and the wait goes on.
            out.append(view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() : "-").append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void filterListsTheAppsWithSizesAndKeepsCheckedOnes() throws Exception {
        ActivityController<NotificationFilterActivity> screen = Robolectric.buildActivity(NotificationFilterActivity.class,
                new Intent(app, NotificationFilterActivity.class)).setup();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        // The default order is by label, so the sizes read 2MB, 3MB, 1MB for Alpha, Bravo and
        // charlie.
        waitFor(() -> rows(list, R.id.app_size).equals("2MB 3MB 1MB"));
        assertEquals("Alpha Bravo charlie", rows(list, R.id.label));
        assertEquals("com.a com.b com.c", rows(list, R.id.summary));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.indeterminate_progressbar).getVisibility());

        // Checks Bravo at row 1. The end of the test expects it to be still selected after
        // AppManager is rebuilt.
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();

        ((AppsAdapter) list.getAdapter()).setSortMode(1);
        waitFor(() -> rows(list, R.id.label).equals("Bravo Alpha charlie"));

        shadowOf(app.getPackageManager()).removePackage("com.a");
        // The package is removed from the shadow and then the removal is broadcast. The screen is
        // expected to drop Alpha in response.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.a")));
        waitFor(() -> rows(list, R.id.label).equals("Bravo charlie"));

        screen.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Nulling the singleton makes getInstance build a new manager, so finding com.b selected
        // shows the selection was stored, not only held in memory.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        assertTrue(AppManager.getInstance(app).isSelected("com.b"));
    }

    private String labels(AppsAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (int pos = 0; pos < adapter.getItemCount(); pos++) {
            // Each position is bound into a new holder under a throwaway FrameLayout, so the
            // labels come straight from the adapter's current order.
            AppsAdapter.AppViewHolder holder = (AppsAdapter.AppViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 0);
            adapter.onBindViewHolder(holder, pos);
            out.append(holder.label.getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void adapterSortsByEachModeOnceLoaded() throws Exception {
        AppListModel model = new AppListModel(app);
        AppsAdapter adapter = new AppsAdapter(model, app, 0);
        // One-element arrays act as mutable cells that the lambdas can update.
        int[] loads = {0};
        adapter.setLoadListener(() -> loads[0]++);
        AppListModel.AppEntry[] clicked = {null};
        adapter.setClickListener(entry -> clicked[0] = entry);
        // Nothing to rebuild before the apps are loaded.
        assertNull(model.createLoader(adapter).rebuild(AppListModel.DEFAULT_KEY, AppListModel.DEFAULT_COMPARATOR));
        adapter.rebuildList(true);
        assertEquals(0, adapter.getItemCount());

        // Launch counts from the yearly usage stats, filled once all sizes are computed.
        adapter.resume(4);
        // Mode 4 orders by yearly launches, most first: charlie 9, Alpha 5, Bravo 0. The load
        // listener must have fired exactly once.
        waitFor(() -> labels(adapter).equals("charlie Alpha Bravo"));
        assertEquals(1, loads[0]);
        // Mode 2 orders by daily foreground time, most first: Bravo 3,600,000 ms, charlie 600,000,
        // Alpha 0. The order changes at once, with no wait.
        adapter.setSortMode(2);
        assertEquals("Bravo charlie Alpha", labels(adapter));
        adapter.setSortMode(7);
        assertEquals("Alpha Bravo charlie", labels(adapter));

        AppsAdapter.AppViewHolder holder = (AppsAdapter.AppViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // Under mode 7 the order is by label, so position 2 is charlie, package com.c.
        adapter.onBindViewHolder(holder, 2);
        holder.itemView.performClick();
        assertEquals("com.c", clicked[0].info.packageName);
        // Each checkbox click toggles com.c in the AppManager singleton: the first selects it and
        // the second clears it.
        holder.checkBox.performClick();
        assertTrue(AppManager.getInstance(app).isSelected("com.c"));
        holder.checkBox.performClick();
        assertFalse(AppManager.getInstance(app).isSelected("com.c"));
        adapter.pause();
        adapter.unregister();
    }
}
