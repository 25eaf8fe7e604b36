/*
 * Checks the app's entry paths. The home screen routes an "intent_goto" extra to settings,
 * including on a reused instance, and the settings switches store their state in SettingsStore.
 * The enable guide shows on a launcher start until its start button is tapped, which stores
 * guide_shown in the "settings" preferences; its close button opens home without storing it.
 */
package com.torteren.booster.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsOpenedByIntentGotoStoreTheirSwitches() {
        Intent goTo = new Intent(app, MainActivity.class).putExtra("intent_goto", "Setting").putExtra("entry_point", "ChargeMonitor");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, goTo).setup();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The entry point is carried over to the settings screen.
        assertEquals("ChargeMonitor", next.getStringExtra("entry_point"));
        // A reused home (SINGLE_TOP) routes the new intent too.
        home.newIntent(goTo);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        CompoundButton autoBoost = settings.findViewById(R.id.switch_auto_boost);
        CompoundButton notification = settings.findViewById(R.id.switch_notification_clean);
        // Defaults on a fresh install: auto boost is on and notification clean is off.
        assertTrue(autoBoost.isChecked());
        assertFalse(notification.isChecked());
        autoBoost.performClick();
        notification.performClick();
        SettingsStore store = new SettingsStore(app);
        // Each click is stored at once; there is no separate save step.
        assertFalse(store.isAutoBoostEnabled());
        assertTrue(store.isNotificationCleanEnabled());

        // A new settings screen reads the stored values back.
        SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_auto_boost)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_notification_clean)).isChecked());
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(again.isFinishing());
    }

    @Test
    public void enableGuideStartStoresTheGuideCloseDoesNot() {
        EnableGuideActivity guide = Robolectric.setupActivity(EnableGuideActivity.class);
        TextView privacy = guide.findViewById(R.id.tv_privacy);
        // Exactly one underlined span marks the privacy link.
        assertEquals(1, ((Spanned) privacy.getText()).getSpans(0, privacy.length(), UnderlineSpan.class).length);
        guide.onBackPressed();
        // Back is swallowed, so the guide stays open until close or start is tapped.
        assertFalse(guide.isFinishing());
        privacy.performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        guide.findViewById(R.id.close_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // Close leaves guide_shown false, so the guide will show again on the next launch.
        assertFalse(app.getSharedPreferences("settings", 0).getBoolean("guide_shown", false));

        EnableGuideActivity second = Robolectric.setupActivity(EnableGuideActivity.class);
        second.findViewById(R.id.start_enable_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
        assertTrue(app.getSharedPreferences("settings", 0).getBoolean("guide_shown", false));
    }

    @Test
    public void launcherStartOpensTheGuideUntilItsStartIsTapped() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).create().get();
        // With guide_shown unset, a launcher start finishes home at once and opens the guide.
        assertTrue(first.isFinishing());
        Intent guide = shadowOf(first).getNextStartedActivity();
        assertEquals(EnableGuideActivity.class.getName(), guide.getComponent().getClassName());
        EnableGuideActivity screen = Robolectric.buildActivity(EnableGuideActivity.class, guide).setup().get();
        screen.findViewById(R.id.start_enable_button).performClick();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertFalse(home.isFinishing());
        // Once start has stored guide_shown, a launcher start keeps home open.
        assertFalse(Robolectric.buildActivity(MainActivity.class, launcher).setup().get().isFinishing());
    }
}
