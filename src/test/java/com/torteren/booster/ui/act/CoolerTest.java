/*
 * Tests the phone cooler and the usage-access guides in front of it. Battery temperature is fed as
 * a sticky battery broadcast in tenths of a degree, running processes come from the
 * ActivityManager shadow, and the last cool time is set through SettingsStore. The cooler's colour
 * steps are collected by registering this test for CoolingDownEvent on the default EventBus. The
 * guide tests check the title and text chosen from the "feature" extra, that cancel or a granted
 * return from usage-access settings finishes the guide, and which screen starts next.
 */
package com.torteren.booster.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.app.db.mod.BoostManager;
import com.valrinix.nvxrb.event.CoolingDownEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CoolerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the colours from CoolingDownEvent in arrival order; it only fills while the test is
     * registered with the EventBus.
     */
    private final List<Integer> colors = new ArrayList<>();

    @Subscribe
    public void onEvent(CoolingDownEvent event) {
        colors.add(event.color);
    }

    /**
     * Temperature is in tenths of a degree, so 520 means 52.0. A minutesAgo of 0 leaves the last
     * cool time unset instead of storing the current time.
     */
    private void battery(int tenths, long minutesAgo) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
        if (minutesAgo > 0) {
            new SettingsStore(app).setLastCoolTime(System.currentTimeMillis() - minutesAgo * 60000);
        }
    }

    private void access(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private static int bar(Activity cooler) {
        return ((ColorDrawable) cooler.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    private String s(int id) {
        return app.getString(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Returns the intent that the home screen's cooler button starts under the given usage-access
     * mode.
     */
    private Intent fromHome(int mode) {
        access(mode);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_cooler).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void hotBatteryCoolsTheRunningAppsAndRecolours() throws Exception {
        // Without usage access the button opens the guide, naming the cooler in its "feature"
        // extra; with access it opens the cooler directly.
        assertEquals(s(R.string.app_cooler), fromHome(AppOpsManager.MODE_IGNORED).getStringExtra("feature"));
        Intent intent = fromHome(AppOpsManager.MODE_ALLOWED);
        assertEquals(CoolerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(List.of(new RunningAppProcessInfo("mail", 11, new String[] {"com.example.mail"}),
                new RunningAppProcessInfo("game", 12, new String[] {"com.example.game"})));
        // BoostManager must be refreshed so it picks up the mail and game processes the cooler
        // will close.
        BoostManager.getInstance().refresh();
        battery(520, 0);
        EventBus.getDefault().register(this);

        ActivityController<CoolerActivity> controller = Robolectric.buildActivity(CoolerActivity.class, intent).create();
        int dark = app.getColor(R.color.dark_blue_500);
        int cool = app.getColor(R.color.cooled_blue);
        // Right after create, before any cooling, the toolbar still shows dark blue.
        assertEquals(dark, bar(controller.get()));
        controller.start().resume().visible();
        SettingsStore store = new SettingsStore(app);
        // Waits up to 250 × 20 ms for the stored cool time, which marks the end of cooling. The
        // EventBus is only unregistered after that, so no colour step is missed.
        for (int i = 0; i < 250 && store.getLastCoolTime() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBus.getDefault().unregister(this);
        assertTrue(System.currentTimeMillis() - store.getLastCoolTime() < 5000);
        // The shadow keeps the last package passed to killBackgroundProcesses, so game was closed
        // last.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        // One step per closed app, from dark blue toward the cooled colour, then the cooled colour.
        assertEquals(List.of(new ArgbEvaluator().evaluate(0.5f, dark, cool), cool, cool), colors);
        // The status bar ends on the cooled colour too.
        assertEquals(cool, controller.get().getWindow().getStatusBarColor());
        // The state text shows the broadcast temperature, 520 tenths read as 52.0.
        assertTrue(text(controller.get(), R.id.tv_cooler_state).contains("52.0"));
    }

    @Test
    @Config(shadows = DeviceShadow.class)
    public void coolerKillsWhatRunsNowAndTheSheetListsWhatRunsAfter() throws Exception {
        // DeviceShadow keeps its state in static fields, so it is reset before use.
        DeviceShadow.clear();
        ShadowActivityManager am = shadowOf(app.getSystemService(ActivityManager.class));
        // An earlier scan, as the battery saver's; then only chat runs.
        am.setProcesses(List.of(new RunningAppProcessInfo("mail", 11, new String[] {"com.example.mail"})));
        BoostManager.getInstance().refresh();
        am.setProcesses(List.of(new RunningAppProcessInfo("chat", 13, new String[] {"com.example.chat"})));
        // A latch of one holds every kill inside DeviceShadow until it is counted down. That lets
        // the process list be emptied while the cooler is mid-kill, so what runs afterwards can be
        // told apart from what ran before.
        DeviceShadow.release = new CountDownLatch(1);
        battery(520, 0);
        Robolectric.setupActivity(CoolerActivity.class);
        am.setProcesses(List.of());
        DeviceShadow.release.countDown();
        SettingsStore store = new SettingsStore(app);
        for (int i = 0; i < 250 && store.getLastCoolTime() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only chat, which was running when the cooler started, is killed; mail from the earlier
        // scan is not.
        assertEquals(List.of("com.example.chat"), DeviceShadow.killed);
        // Nothing runs after the kills, so the dialog is expected to finish right at setup.
        assertTrue(Robolectric.buildActivity(AdDialogActivity.class).setup().get().isFinishing());
    }

    @Test
    public void coolerRecoloursFromFiftyDegreesOrAfterThirtyMinutes() {
        // Each case is {tenths, minutes since last cool}: 42.0 degrees never cooled, 50.0 degrees
        // cooled 10 minutes ago, and 42.0 degrees cooled 31 minutes ago. All three show the dark
        // blue bar that comes before a cool.
        for (int[] c : new int[][] {{420, 0}, {500, 10}, {420, 31}}) {
            battery(c[0], c[1]);
            assertEquals(app.getColor(R.color.dark_blue_500), bar(Robolectric.buildActivity(CoolerActivity.class).create().get()));
        }
        // 42.0 degrees cooled 10 minutes ago is under 50 degrees and within 30 minutes, so the
        // cooler opens in its cooled state.
        battery(420, 10);
        long cooled = new SettingsStore(app).getLastCoolTime();
        CoolerActivity cooler = Robolectric.setupActivity(CoolerActivity.class);
        assertEquals(app.getColor(R.color.colorPrimary), bar(cooler));
        // In that state no new cool runs, so the stored time stays as it was.
        assertEquals(cooled, new SettingsStore(app).getLastCoolTime());
        assertEquals(app.getString(R.string.cooler_cooled, 42f), text(cooler, R.id.tv_cooler_state));
    }

    /**
     * A feature of 0 puts a null extra, which exercises the guide's default title and text.
     */
    private UsageAccessGuideActivity guide(int feature) {
        Intent intent = new Intent().putExtra("feature", feature == 0 ? null : s(feature));
        return Robolectric.buildActivity(UsageAccessGuideActivity.class, intent).setup().get();
    }

    /** The button opens the usage-access settings; a denied return keeps the guide, a granted one finishes it. */
    private void settingsRoundTrip(BaseActivity guide, View button) {
        access(AppOpsManager.MODE_IGNORED);
        button.performClick();
        Intent settings = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        // Both returns carry result code 0 (RESULT_CANCELED), so only the usage-access mode
        // differs between them, and that alone decides whether the guide finishes.
        shadowOf(guide).receiveResult(settings, 0, null);
        assertFalse(guide.isFinishing());
        access(AppOpsManager.MODE_ALLOWED);
        shadowOf(guide).receiveResult(settings, 0, null);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void coolerGuideOpensSettingsAndTheCoolerOnceGranted() {
        UsageAccessGuideActivity guide = guide(R.string.app_cooler);
        settingsRoundTrip(guide, guide.findViewById(R.id.btnOpen));
        // Once access is granted, the cooler's guide goes on to open the cooler.
        assertEquals(CoolerActivity.class.getName(), next(guide));
        // The hint toast only appears after a delay, so the looper is advanced one second first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(s(R.string.usage_access_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideFollowsTheFeatureAndOnlyTheCoolerFollowsCancel() {
        // Rows are {feature extra, expected title, expected guide text}. With no feature, the
        // title is the boost string and the text is the boost guide's.
        int[][] featureTitleText = {{R.string.app_cooler, R.string.app_cooler, R.string.usage_normal_guide_b},
                {R.string.app_boost, R.string.app_boost, R.string.usage_normal_guide_a}, {0, R.string.boost, R.string.usage_normal_guide_a}};
        for (int[] c : featureTitleText) {
            UsageAccessGuideActivity guide = guide(c[0]);
            assertEquals(s(c[1]), guide.getSupportActionBar().getTitle());
            assertEquals(s(c[2]), text(guide, R.id.tv_access_guide_text));
            guide.findViewById(R.id.tv_cancel_guide).performClick();
            assertTrue(guide.isFinishing());
            // Cancel finishes every guide, but only the cooler's guide then opens the cooler.
            assertEquals(c[0] == R.string.app_cooler ? CoolerActivity.class.getName() : null, next(guide));
        }
    }

    @Test
    public void secondGuideShowsTheFeatureAndFinishesOnceGranted() throws Exception {
        String feature = s(R.string.pref_boost_manager);
        UsageAccessGuideActivity2 guide = Robolectric.buildActivity(UsageAccessGuideActivity2.class, new Intent().putExtra("feature", feature)).setup().get();
        assertEquals(feature, guide.getSupportActionBar().getTitle());
        assertEquals(app.getString(R.string.guide_line_2, feature), text(guide, R.id.guide_line));
        // The button is set up once guide1.json has played (Lottie runs on the real clock).
        View ok = guide.findViewById(R.id.btnOK);
        // Waits up to 100 × 50 ms. The sleep lets Lottie's real-clock animation advance, and
        // idling runs the looper so the click listener can be set.
        for (int i = 0; i < 100 && !ok.hasOnClickListeners(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        settingsRoundTrip(guide, ok);
    }
}
