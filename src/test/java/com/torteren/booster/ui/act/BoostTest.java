/*
 * Robolectric tests of the boost flow in BoostResultActivity: which apps are stopped, the freed
 * size shown, when the result is revealed, the animations stopping on close, the menu that turns
 * auto boost off, and a start without an entry point. Time is driven by hand. run() moves the main
 * looper's clock in 16 ms steps, and awaitBoost() waits in real time for the boost to end without
 * moving that clock. DeviceShadow supplies memory per pid and records the stopped packages.
 */
package com.torteren.booster.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.app.db.mod.RunningAppStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceShadow.class)
public class BoostTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void twoRunningApps() {
        // Frames (the entry animation, then the scan) come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        DeviceShadow.clear();
        // Read as kilobytes, pid 11 holds 1572864 = 1.5 GB and pid 12 holds 1048576 = 1 GB. The
        // tests expect "2.5GB" for both apps and "1.5GB" for com.a alone.
        DeviceShadow.pss.put(11, 1572864);
        DeviceShadow.pss.put(12, 1048576);
        // Usage access is granted, so the home's boost button starts the boost, not the guide.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.a", 11, new String[]{"com.a"}),
                new ActivityManager.RunningAppProcessInfo("com.b", 12, new String[]{"com.b"})));
    }

    /** Moves the clock a frame at a time (one frame per step). */
    private static void run(long ms) {
        // Counts in whole frames, so a span that is not a multiple of 16 rounds up (run(1000)
        // moves 1008 ms), and zero or less moves nothing.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Lets the worker thread end the boost; the clock stands still meanwhile. */
    private static void awaitBoost(BoostResultActivity boost) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s of real time. idle() runs only what is already due,
        // so animation time stays put.
        for (int i = 0; i < 500 && !(Boolean) ReflectionHelpers.getField(boost, "boostFinished"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue((Boolean) ReflectionHelpers.getField(boost, "boostFinished"));
    }

    private static int reveal(BoostResultActivity boost) {
        return boost.findViewById(R.id.reveal).getVisibility();
    }

    private String message(BoostResultActivity boost) {
        return ((TextView) boost.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void homeBoostKillsBothAppsAndShowsTheFreedSizePast2GbOnlyAfterSixSeconds() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_boost).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("Main", start.getStringExtra("entry_point"));
        // Taken before setup so that the 6 s mark below is measured from creation.
        long created = SystemClock.uptimeMillis();
        BoostResultActivity boost = Robolectric.buildActivity(BoostResultActivity.class, start).setup().get();

        run(1000);
        awaitBoost(boost);
        assertEquals(Arrays.asList("com.a", "com.b"), DeviceShadow.killed);
        // Moves to about 5.9 s after creation: the boost is done, but the result stays hidden and
        // a tap on the background does not close the screen.
        run(created + 5900 - SystemClock.uptimeMillis());
        assertEquals(View.INVISIBLE, reveal(boost));
        boost.findViewById(R.id.translucent_bg).performClick();
        assertFalse(boost.isFinishing());

        // 400 ms more passes the 6 s mark, so the result shows and the same tap now closes the
        // screen.
        run(400);
        assertEquals(View.VISIBLE, reveal(boost));
        assertEquals("2.5GB" + app.getString(R.string.ram_have_been_cleared), message(boost));
        boost.findViewById(R.id.translucent_bg).performClick();
        assertTrue(boost.isFinishing());
    }

    @Test
    public void aBoostEndingAfterSixSecondsShowsAtItsEndAndCountsSelectedAppsOnly() throws Exception {
        // Held until after the 7 s below, so this boost ends later than the 6 s mark.
        DeviceShadow.release = new CountDownLatch(1);
        BoostResultActivity boost = Robolectric.buildActivity(BoostResultActivity.class,
                new Intent(app, BoostResultActivity.class).putExtra("entry_point", "Main")).setup().get();
        // Unticked before the scan hands the apps over, as the running-app sheet would.
        RunningAppStore.getRunningApps().get(1).selected = false;

        run(7000);
        // Past 6 s but still hidden, because the boost has not finished.
        assertEquals(View.INVISIBLE, reveal(boost));
        DeviceShadow.release.countDown();
        awaitBoost(boost);
        // Once the boost ends, the result shows within 400 ms.
        run(400);
        assertEquals(View.VISIBLE, reveal(boost));
        assertEquals(Arrays.asList("com.a"), DeviceShadow.killed);
        assertEquals("1.5GB" + app.getString(R.string.ram_have_been_cleared), message(boost));
    }

    @Test
    public void closingDuringTheWaitStopsTheEndlessAnimations() {
        ActivityController<BoostResultActivity> boost = Robolectric.buildActivity(BoostResultActivity.class,
                new Intent(app, BoostResultActivity.class).putExtra("entry_point", "Main")).setup();
        run(1000);
        boost.pause().stop().destroy();
        // Both animators repeat without end, so destroying the screen must stop them. They are
        // read by reflection.
        for (String name : new String[]{"translateAnimator", "spinAnimator"}) {
            assertFalse(name, ((Animator) ReflectionHelpers.getField(boost.get(), name)).isRunning());
        }
    }

    @Test
    public void menuDisableConfirmTurnsAutoBoostOff() {
        BoostResultActivity boost = Robolectric.buildActivity(BoostResultActivity.class,
                new Intent(app, BoostResultActivity.class).putExtra("entry_point", "Main")).setup().get();
        // The menu opens a popup list, and item 0 asks for confirmation in the disable_dialog
        // fragment.
        boost.findViewById(R.id.more_option).performClick();
        ListView items = (ListView) shadowOf(boost.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 0, 0);
        // One frame lets the posted dialog transaction run before the lookup.
        run(16);

        DialogFragment dialog = (DialogFragment) boost.getSupportFragmentManager().findFragmentByTag("disable_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(16);
        assertFalse(new SettingsStore(app).isAutoBoostEnabled());
        // The settings switch reads the stored value, so it shows off too.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertFalse(((CompoundButton) settings.findViewById(R.id.switch_auto_boost)).isChecked());
    }

    @Test
    public void shortcutStartHidesTheMenuAndPostponesAPendingAutoBoost() {
        new SettingsStore(app).setAutoBoostPending(true);
        long before = System.currentTimeMillis();
        BoostResultActivity boost = Robolectric.buildActivity(BoostResultActivity.class,
                new Intent(app, BoostResultActivity.class)).setup().get();
        long after = System.currentTimeMillis();
        // Without an entry point, the menu button is hidden.
        assertEquals(View.INVISIBLE, boost.findViewById(R.id.more_option).getVisibility());
        assertFalse(new SettingsStore(app).isAutoBoostPending());
        long time = app.getSharedPreferences("settings", 0).getLong("auto_boost_time", 0);
        // The pending auto boost is cleared and its time set one hour (3600000 ms) before
        // creation, checked against clock reads taken before and after.
        assertTrue(time >= before - 3600000L && time <= after - 3600000L);

        boost.findViewById(R.id.close_button).performClick();
        assertTrue(boost.isFinishing());
    }
}
