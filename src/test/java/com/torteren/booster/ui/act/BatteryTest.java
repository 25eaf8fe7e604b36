/*
 * Robolectric tests for the battery screens, run through real activities with DeviceShadow
 * installed: the battery saver reached from the home, when its ad is due, the charge monitor and
 * the lock screen. battery() supplies battery states as sticky ACTION_BATTERY_CHANGED broadcasts.
 * Stored state is written straight into the "settings" shared preferences or read back through
 * SettingsStore. Where the work finishes later, the tests poll with real sleeps while idling the
 * main looper.
 */
package com.torteren.booster.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.ui.fragment.OptimizedFragment;
import com.valrinix.nvxrb.util.TimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceShadow.class)
public class BatteryTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Starts the home, taps its battery saver button if asked, then builds the activity the home
     * started next as BatterySaverActivity. With no tap, the intent alone must make the home start
     * the saver.
     */
    private ActivityController<BatterySaverActivity> saverFromHome(Intent homeIntent, boolean click) {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, homeIntent).setup();
        if (click) {
            home.get().findViewById(R.id.btn_battery_saver).performClick();
        }
        return Robolectric.buildActivity(BatterySaverActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
    }

    private static Fragment fragment(ActivityController<BatterySaverActivity> c, String tag) {
        return c.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void saveStopsTheRunningAppsAndShowsOptimized() throws Exception {
        DeviceShadow.clear();
        // Two running processes, so the saver lists two rows and both should be stopped, in this
        // order.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
                new RunningAppProcessInfo("mail.app", 101, new String[]{"mail.app"}),
                new RunningAppProcessInfo("game.app", 102, new String[]{"game.app"})));
        ActivityController<BatterySaverActivity> saver = saverFromHome(new Intent(app, MainActivity.class), true);
        assertEquals(2, ((ListView) saver.get().findViewById(R.id.app_list)).getAdapter().getCount());
        saver.get().findViewById(R.id.save_btn).performClick();
        // Polls up to 250 × 20 ms, about 5 s, and idles the main looper each round so posted
        // results land, until the result fragment appears.
        for (int i = 0; i < 250 && fragment(saver, "BOFragment") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("mail.app", "game.app"), DeviceShadow.killed);
        assertTrue(fragment(saver, "BOFragment") instanceof OptimizedFragment);
        assertTrue(new SettingsStore(app).getLastBatterySaveTime() > 0);
        saver.destroy();
    }

    @Test
    public void autoEntryShowsOptimizedAtOnceAndCountsTheSave() {
        // As AdDialogActivity opens it: through the home's intent_goto.
        Intent goTo = new Intent(app, MainActivity.class).putExtra("intent_goto", "BatterySaver").putExtra("entry_point", "auto_battery_saver");
        // No tap here: the intent_goto extra alone must bring up the saver, and the auto entry
        // point goes straight to the result.
        ActivityController<BatterySaverActivity> saver = saverFromHome(goTo, false);
        assertTrue(fragment(saver, "BOFragment") instanceof OptimizedFragment);
        SettingsStore store = new SettingsStore(app);
        assertEquals(1, store.getAutoSaveCount());
        assertTrue(store.getLastBatterySaveTime() > 0);
        saver.destroy();
    }

    @Test
    public void adIsDueOnTheFirstSaveAndOnceFifteenMinutesHavePassed() {
        // -1 stands for never saved, stored as time 0. The ad is due then and at 16 minutes, but
        // not at 10.
        long[] minutesAgo = {-1, 10, 16};
        boolean[] due = {true, false, true};
        for (int i = 0; i < minutesAgo.length; i++) {
            long saved = minutesAgo[i] < 0 ? 0 : System.currentTimeMillis() - minutesAgo[i] * 60000;
            app.getSharedPreferences("settings", 0).edit().putLong("battery_save_time", saved).commit();
            ActivityController<BatterySaverActivity> saver = Robolectric.buildActivity(BatterySaverActivity.class).setup();
            assertEquals(due[i], fragment(saver, "BAFragment").getArguments().getBoolean("show_ad"));
            saver.destroy();
        }
    }

    /**
     * Scale 100 lets the level read directly as a percent.
     */
    private void battery(int status, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Each text is followed by '|', so n views give n bars, and all-empty views give only the
     * bars, as in "||||".
     */
    private static String text(android.app.Activity screen, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(((TextView) screen.findViewById(id)).getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void chargeMonitorShowsTheLastSessionByBatteryState() {
        long now = System.currentTimeMillis();
        // Stored session: 35% to 80% over 90 minutes, from 120 to 30 minutes ago, with a charge
        // time 20 minutes ago.
        long start = now - 120 * 60000;
        long end = start + 90 * 60000;
        app.getSharedPreferences("settings", 0).edit().putInt("charge_start_percent", 35).putInt("charge_end_percent", 80)
                .putLong("charge_start_time", start).putLong("charge_end_time", end).putLong("charge_time", now - 20 * 60000).commit();
        int[] ids = {R.id.charge_state, R.id.text_end_charge, R.id.charge_time, R.id.charge_power};

        // With no battery broadcast yet, all four views stay empty.
        assertEquals("||||", text(Robolectric.setupActivity(ChargeMonitorActivity.class), ids));

        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 50);
        ChargeMonitorActivity monitor = Robolectric.setupActivity(ChargeMonitorActivity.class);
        // Discharging shows the stored session: 90 minutes as 1h 30m, and 80 − 35 = 45%.
        assertEquals("Discharging|Discharging|1h 30m|45%|", text(monitor, ids));
        assertEquals(TimeFormatter.format(start) + "-" + TimeFormatter.format(end), text(monitor, R.id.charge_start_end_time).replace("|", ""));

        battery(BatteryManager.BATTERY_STATUS_CHARGING, 60);
        monitor = Robolectric.setupActivity(ChargeMonitorActivity.class);
        // Charging at 60: the duration runs from the stored start to now, 120 minutes, and the
        // gain is 60 − 35 = 25%.
        assertEquals("Charging|Charging|2h 00m|25%|", text(monitor, ids));

        // Full: the duration runs from the stored charge time.
        battery(BatteryManager.BATTERY_STATUS_FULL, 100);
        // From the charge time to now is 20 minutes, giving 0h 20m, and the gain is 100 − 35 =
        // 65%.
        monitor = Robolectric.setupActivity(ChargeMonitorActivity.class);
        assertEquals("Charge complete|Charge complete|0h 20m|65%|", text(monitor, ids));

        // The settings button sends the home to its Setting page and closes the monitor.
        monitor.findViewById(R.id.set_btn).performClick();
        Intent next = shadowOf(monitor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Setting", next.getStringExtra("intent_goto"));
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void chargeMonitorShowsTheSessionThatThePowerEventsRecorded() throws Exception {
        long before = System.currentTimeMillis();
        // Each stage's sticky battery state is sent before the power event or idle that should
        // read it.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 35);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 60);
        // The sleeps keep the start, full and end times strictly apart, which the ordered check
        // below needs.
        Thread.sleep(5);
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 100);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsStore store = new SettingsStore(app);
        long full = store.getChargeTime();
        Thread.sleep(5);
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 100);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        long after = System.currentTimeMillis();

        // Disconnecting must not move the time stored when the battery reached 100.
        assertEquals(full, store.getChargeTime());
        assertTrue(before <= store.getStartTime() && store.getStartTime() < full && full < store.getEndTime() && store.getEndTime() <= after);
        ChargeMonitorActivity monitor = Robolectric.setupActivity(ChargeMonitorActivity.class);
        // The whole session takes milliseconds, so it shows 0h 00m, and the gain is 100 − 35 =
        // 65%.
        assertEquals("Charge complete|0h 00m|65%|" + TimeFormatter.format(store.getStartTime()) + "-" + TimeFormatter.format(store.getEndTime()) + "|",
                text(monitor, R.id.charge_state, R.id.charge_time, R.id.charge_power, R.id.charge_start_end_time));
    }

    @Test
    public void lockScreenOpensOnTheClockPageAndUnlocksOnPageZero() {
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 42);
        LockScreenActivity.launch(app);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The flag is required because launch starts the activity from the application context,
        // not from an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
        ViewPager pager = lock.findViewById(R.id.vp_lock_screen_pager);
        // Opens on page 1, the clock page, where 42 while charging shows "42%" and "Charging".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("42%|Charging|", text(lock, R.id.lock_battery_percent, R.id.lock_battery_state));

        // Back is consumed and the screen stays. Only moving the pager to page 0 finishes it, with
        // a fade-in transition.
        assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        pager.setCurrentItem(0);
        assertTrue(lock.isFinishing());
        assertEquals(R.anim.fade_in_anim, shadowOf(lock).getPendingTransitionEnterAnimationResourceId());
    }
}
