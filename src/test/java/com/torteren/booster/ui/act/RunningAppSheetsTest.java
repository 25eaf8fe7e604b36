/*
 * Robolectric tests of two sheets, AdDialogActivity and RunningAppsDialogActivity, which list the
 * running apps and their memory and then hand off to MainActivity. DeviceShadow is registered
 * through @Config; the tests fill its static pss map by pid and read its killed list. runApps
 * loads the ActivityManager shadow and then refreshes the BoostManager singleton, so the sheets
 * see the new processes. Each sheet's dialog is reached through ShadowDialog.getLatestDialog.
 * startedMain checks the MainActivity intent's extras and that the sheet finished. The tests cover
 * the buttons, a countdown that acts like the button unless the sheet is closed, and the sheet
 * with no apps.
 */
package com.torteren.booster.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.BoostManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceShadow.class)
public class RunningAppSheetsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Two running apps, 2,200,000 KB in all (past 2 GB). */
    private void runApps(boolean any) {
        // The pids are 100 and 101, with PSS in KB: 1,800,000 + 400,000 = 2,200,000 KB, which is
        // 2,200,000 / 1024 ≈ 2148 MB and about 2.1 GB. With any false, the process list is empty
        // and no PSS is added.
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        String[][] apps = {{"com.example.game", "1800000"}, {"com.example.maps", "400000"}};
        for (int i = 0; any && i < apps.length; i++) {
            list.add(new ActivityManager.RunningAppProcessInfo(apps[i][0], 100 + i, new String[]{apps[i][0]}));
            DeviceShadow.pss.put(100 + i, Integer.parseInt(apps[i][1]));
        }
        // The processes are set before refresh, so BoostManager reads this list rather than the
        // one from an earlier call.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
        BoostManager.getInstance().refresh();
    }

    private Activity start(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
    }

    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Expects both rows, with the larger game app first and maps second.
     */
    private static void listShows(int id) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(id);
        assertEquals(2, list.getChildCount());
        assertEquals("com.example.game", ((TextView) list.getChildAt(0).findViewById(R.id.app_label)).getText().toString());
        assertEquals("com.example.maps", ((TextView) list.getChildAt(1).findViewById(R.id.app_label)).getText().toString());
    }

    /**
     * goTo is expected to be null for the running-apps sheet, which passes only an entry point.
     */
    private static void startedMain(Activity sheet, String goTo, String entry) {
        Intent next = shadowOf(sheet).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(goTo, next.getStringExtra("intent_goto"));
        assertEquals(entry, next.getStringExtra("entry_point"));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void optimizePhoneStopsTheRunningAppsThroughTheHome() throws Exception {
        // Empties the static killed list, so only this test's kills are counted.
        DeviceShadow.clear();
        runApps(true);
        Activity sheet = start(AdDialogActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clean).performClick();
        // MainActivity is built from the intent the sheet started, so its extras route it to
        // BatterySaverActivity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(sheet).getNextStartedActivity()).setup().get();
        assertEquals(BatterySaverActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Kills happen off the main looper here, so the test polls in real time, up to 250 × 20
        // ms, for both packages.
        for (int i = 0; i < 250 && DeviceShadow.killed.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of("com.example.game", "com.example.maps"), DeviceShadow.killed);
    }

    @Test
    public void adSheetListsAppsAndCleanOpensBatterySaver() {
        runApps(true);
        Activity sheet = start(AdDialogActivity.class);
        listShows(R.id.dialog_applist);
        // 2,200,000 KB / 1024 = 2148.4, shown as 2148 MB.
        assertEquals("Running apps use 2148 MB of memory", text(R.id.dialog_applist_title));
        assertEquals("Optimize phone (2 apps running)", text(R.id.dialog_clean));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clean).performClick();
        startedMain(sheet, "BatterySaver", "auto_battery_saver");
    }

    @Test
    public void runningAppsSheetShowsCountAndMemoryAndRightButtonOpensHome() {
        runApps(true);
        Activity sheet = start(RunningAppsDialogActivity.class);
        listShows(R.id.list_app);
        assertEquals("2 apps are running in the background", text(R.id.bottom_leftSide));
        // 2,200,000 KB / 1024 / 1024 ≈ 2.098, shown as 2.1GB.
        assertEquals("RAM used 2.1GB", text(R.id.bottom_rightSide));
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_rightSide).performClick();
        startedMain(sheet, null, "BottomSheet");
    }

    @Test
    public void countdownOpensLikeTheButtonButNotAfterClose() {
        runApps(true);
        // Row 0 holds the expected goTo and entry point for the ad sheet, row 1 those for the
        // running-apps sheet; close holds each sheet's close button.
        String[][] opens = {{"BatterySaver", "auto_battery_saver"}, {null, "BottomSheet"}};
        int[] close = {R.id.dialog_close, R.id.btn_close};
        for (int i = 0; i < 2; i++) {
            Class<? extends Activity> screen = i == 0 ? AdDialogActivity.class : RunningAppsDialogActivity.class;
            Activity sheet = start(screen);
            // Five seconds of looper time fire the countdown, which must hand off exactly as the
            // sheet's main button does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            startedMain(sheet, opens[i][0], opens[i][1]);

            sheet = start(screen);
            ShadowDialog.getLatestDialog().findViewById(close[i]).performClick();
            // After a close, six seconds pass, beyond the countdown, and nothing may be started,
            // so closing must cancel the countdown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertTrue(sheet.isFinishing());
            assertNull(shadowOf(sheet).getNextStartedActivity());
        }
    }

    @Test
    public void adSheetWithNoRunningAppsFinishesAtOnce() {
        runApps(false);
        // With no running apps the ad sheet must finish during setup and start nothing.
        Activity sheet = start(AdDialogActivity.class);
        assertTrue(sheet.isFinishing());
        assertNull(shadowOf(sheet).getNextStartedActivity());
    }
}
