/*
 * Drives the cleaner screen end to end under Robolectric. Files are written to emulated external
 * storage, usage access is granted or denied through the AppOpsManager shadow, and the cleaner is
 * opened from the home screen's button. Each test then waits in settle for the scan to finish and
 * checks the listed junk, the total on the clean button, which files remain after a clean, and the
 * clean_time preference the cleaner writes.
 */
package com.torteren.booster.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.ui.fragment.CleanFragment;
import com.valrinix.nvxrb.ui.fragment.CsrFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CleanerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes size zero bytes under the external storage root, making parent folders first so
     * nested paths such as logs/b.log work. Only the length matters, since that is what the
     * cleaner sums.
     */
    private static File junk(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Sets the usage-stats app op for this app's uid and package, which decides whether the
     * cleaner scans at all.
     */
    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Starts the cleaner as the home's button does and runs until a result or clean screen shows. */
    private CleanerHomeActivity start() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_cleaner).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The home button must tag the launch with its entry point before the intent is replayed
        // into the cleaner.
        assertEquals("Main", intent.getStringExtra("entry_point"));
        CleanerHomeActivity cleaner = Robolectric.buildActivity(CleanerHomeActivity.class, intent).setup().get();
        return settle(cleaner);
    }

    /**
     * Polls up to 250 times at 20 ms each, about 5 s. The sleep lets the scan's background work
     * run, and idle() runs what it posted to the main looper. It stops once the result list
     * fragment is attached or the clean result text is nonempty. On timeout it still returns the
     * activity, so the caller's assertions report the failure.
     */
    private static CleanerHomeActivity settle(CleanerHomeActivity cleaner) throws Exception {
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (cleaner.getSupportFragmentManager().findFragmentByTag("CSRFragment") != null) {
                return cleaner;
            }
            TextView result = cleaner.findViewById(R.id.clean_result);
            if (result != null && result.length() > 0) {
                return cleaner;
            }
        }
        return cleaner;
    }

    private static String text(CleanerHomeActivity cleaner, int id) {
        return ((TextView) cleaner.findViewById(id)).getText().toString();
    }

    /**
     * Reads the clean time stored in the private "settings" preferences; 0 means none was ever
     * stored.
     */
    private long cleanTime() {
        return app.getSharedPreferences("settings", 0).getLong("clean_time", 0);
    }

    @Test
    public void scanListsJunkFollowsUncheckAndCleansTheSelected() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        File tmp = junk("Download/a.tmp", 1000);
        File log = junk("logs/b.log", 2000);
        File apk = junk("c.apk", 3000);
        File other = junk("notes.txt", 500);

        CleanerHomeActivity cleaner = start();
        assertTrue(cleaner.getSupportFragmentManager().findFragmentByTag("CSRFragment") instanceof CsrFragment);
        ViewGroup list = cleaner.findViewById(R.id.junk_list);
        // notes.txt is not junk, so there are three rows: a.tmp, b.log and c.apk.
        assertEquals(3, list.getChildCount());
        // 1000 + 2000 + 3000 = 6000 bytes, and 6000 / 1024 ≈ 5.86, shown to one decimal as 5.9 KB.
        assertEquals("Clean 5.9 KB", text(cleaner, R.id.textView_size));
        View logRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.junk_path)).getText().toString().endsWith("b.log")) {
                logRow = list.getChildAt(i);
            }
        }
        // Rows show whole kilobytes with no space: 2000 / 1024 ≈ 1.95 becomes 2KB.
        assertEquals("2KB", ((TextView) logRow.findViewById(R.id.junk_size)).getText().toString());
        logRow.findViewById(R.id.junk_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecking b.log drops its 2000 bytes: 4000 / 1024 ≈ 3.91, shown as 3.9 KB.
        assertEquals("Clean 3.9 KB", text(cleaner, R.id.textView_size));

        cleaner.findViewById(R.id.textView_size).performClick();
        assertEquals(View.GONE, cleaner.findViewById(R.id.textView_size).getVisibility());
        // The clean time is stored as soon as the button is tapped, before the deletion completes.
        assertTrue(System.currentTimeMillis() - cleanTime() < 60_000);
        settle(cleaner);
        assertEquals("Freed 3.9KB", text(cleaner, R.id.clean_result));
        assertFalse(tmp.exists());
        assertFalse(apk.exists());
        // Only checked rows are deleted: the unchecked log and the non-junk text file both stay.
        assertTrue(log.exists());
        assertTrue(other.exists());

        // Within 3 minutes of the clean, a new start goes straight to the clean screen.
        CleanerHomeActivity again = start();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("CleanFragment") instanceof CleanFragment);
        assertEquals("Your phone is clean", text(again, R.id.clean_result));
        assertTrue(log.exists());
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(again.isFinishing());
    }

    @Test
    public void junkRulesTakeCacheFoldersAndAnyCaseOfTheEndings() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        File cached = junk("Android/data/x.y/cache/img.bin", 4096);
        File upper = junk("docs/REPORT.LOG", 1024);
        // This name ends in .txt, so it is not junk even though it contains .apk.
        junk("docs/setup.apk.txt", 700);
        CleanerHomeActivity cleaner = start();
        assertEquals(2, ((ViewGroup) cleaner.findViewById(R.id.junk_list)).getChildCount());
        // img.bin counts because it sits in a cache folder, and REPORT.LOG because endings match
        // in any case. That gives 4096 + 1024 = 5120 bytes, exactly 5 KB, shown with no decimal.
        assertEquals("Clean 5 KB", text(cleaner, R.id.textView_size));
        cleaner.findViewById(R.id.textView_size).performClick();
        settle(cleaner);
        assertEquals("Freed 5KB", text(cleaner, R.id.clean_result));
        assertFalse(cached.exists());
        // Only files are removed; the cache folder itself is kept.
        assertTrue(cached.getParentFile().exists());
        assertFalse(upper.exists());
    }

    @Test
    public void withoutUsageAccessOrJunkTheCleanScreenShows() throws Exception {
        usageAccess(AppOpsManager.MODE_IGNORED);
        junk("c.apk", 3000);
        CleanerHomeActivity cleaner = start();
        assertTrue(cleaner.getSupportFragmentManager().findFragmentByTag("CleanFragment") instanceof CleanFragment);
        // Without usage access no clean happens, so no clean time is written.
        assertEquals(0L, cleanTime());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "c.apk").delete());
        junk("notes.txt", 500);
        cleaner = start();
        // Nothing found: the total formats to "0", so the clean time is reset and the phone is clean.
        assertEquals("Your phone is clean", text(cleaner, R.id.clean_result));
        assertTrue(cleanTime() > 0);
        // With nothing to clean, the clean button is hidden.
        assertEquals(View.GONE, cleaner.findViewById(R.id.textView_size).getVisibility());
    }
}
