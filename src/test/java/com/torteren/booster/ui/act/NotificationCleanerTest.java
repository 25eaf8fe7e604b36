/*
 * Robolectric tests of the notification-cleaning flow, in two parts. The first covers the access
 * screen: it sends the user to the listener settings until this app's listener appears in the
 * secure setting, and then opens the cleaned-notification list. The second covers the listener
 * service: once cleaning is enabled it stores other apps' dismissible notifications, and the list
 * screen shows them, lets one be swiped away and clears them all. The helpers write the secure
 * setting, post notifications through the shadow listener, and read back the active ids or the
 * visible titles. The SettingsStore flag, the AppManager selection and the NotificationHelper
 * singleton carry state between steps, and the singleton is nulled by reflection to force a fresh
 * read.
 */
package com.torteren.booster.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.app.db.mod.apps.AppManager;
import com.valrinix.nvxrb.app.db.mod.nt.NotificationHelper;
import com.valrinix.nvxrb.app.svc.NotificationCleanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The flattened component name of the app's listener service, in the form the secure setting
     * stores; several enabled listeners are joined by colons.
     */
    private static final String OURS = "com.valrinix.nvxrb/com.valrinix.nvxrb.app.svc.NotificationCleanService";

    /**
     * Replaces the whole secure value. Writing a value without OURS is how these tests make
     * listener access look missing.
     */
    private void setListeners(String flat) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", flat);
    }

    /**
     * Gives the class name of the next started activity, or its action when the intent names no
     * component (the settings intent), or null when nothing was started. Each call takes one
     * intent off the shadow's queue, so a second call sees the next start.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due in that window, such as
     * delayed toasts and list refreshes.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void promptOpensSettingsWithoutAccessAndTheListWithIt() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_notification).performClick();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals("Main", prompt.getStringExtra("entry_point"));
        // Built from the prompt intent so the access screen gets the same extras. Its setup is
        // expected to start the listener service, as the next assertion checks.
        Activity access = Robolectric.buildActivity(NotificationAccessActivity.class, prompt).setup().get();
        assertEquals(OURS, shadowOf(app).getNextStartedService().getComponent().flattenToString());
        idle(4000);
        View button = access.findViewById(R.id.give_me_a_try);

        // Another app's listener is not this app's access.
        setListeners("com.other/com.other.Listener");
        button.performClick();
        // Without OURS, the click must launch the listener settings for a result. That intent is
        // fed back below through receiveResult.
        Intent settings = shadowOf(access).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        // The test expects the hint toast within 600 ms of looper time after the click.
        idle(600);
        assertEquals(app.getString(R.string.notification_access_hint), ShadowToast.getTextOfLatestToast());
        // A cancelled return while access is still missing must keep the screen open and leave
        // cleaning disabled.
        shadowOf(access).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(access.isFinishing());
        assertFalse(new SettingsStore(app).isNotificationCleanEnabled());

        // OURS is placed second in the colon-separated list, so access is found even when the
        // listener is not the first entry.
        setListeners("com.other/com.other.Listener:" + OURS);
        button.performClick();
        assertTrue(new SettingsStore(app).isNotificationCleanEnabled());
        Intent list = shadowOf(access).getNextStartedActivity();
        assertEquals(NotificationCleanActivity.class, shadowOf(list).getIntentClass());
        assertEquals("notification_clean_prompt", list.getStringExtra("entry_point"));
        assertTrue(access.isFinishing());

        // Access granted in the settings screen does the same on return.
        new SettingsStore(app).setNotificationCleanEnabled(false);
        Activity again = Robolectric.setupActivity(NotificationAccessActivity.class);
        // The result code is RESULT_CANCELED, yet access counts as granted, so the screen decides
        // from the secure setting and not from the result.
        shadowOf(again).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(new SettingsStore(app).isNotificationCleanEnabled());
        assertEquals(NotificationCleanActivity.class.getName(), started(again));
    }

    /**
     * Builds a notification on channel "c" with title "t"+id and a post time of id*1000 ms, so a
     * higher id is newer: id 6 posts at 6000 and id 2 at 2000. It is added to the shadow's active
     * set before onNotificationPosted runs, so the service finds it active and can cancel it.
     */
    private void post(NotificationCleanService service, String pkg, int id, boolean ongoing) {
        Notification n = new Notification.Builder(app, "c").setContentTitle("t" + id).setContentText("x" + id).setOngoing(ongoing).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, n, Process.myUserHandle(), null, id * 1000L);
        ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
    }

    /**
     * Lists, separated by spaces, the ids still active in the shadow; a notification the service
     * cancelled no longer appears here.
     */
    private static String active(NotificationCleanService service) {
        StringBuilder out = new StringBuilder();
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            out.append(sbn.getId()).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Reads the title of each child attached to the RecyclerView, so only rows that have been laid
     * out count; an empty list gives "".
     */
    private static String titles(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void serviceStoresOthersAndTheListShowsDeletesAndClearsThem() {
        NotificationCleanService service = Robolectric.buildService(NotificationCleanService.class).create().get();
        // Cleaning is not enabled yet, so the notification stays active and nothing is stored.
        post(service, "com.other", 1, false);
        assertEquals("1", active(service));
        assertTrue(NotificationHelper.get(app).getItems().isEmpty());

        // Cleaning is enabled and "com.kept" is selected. Expected results: 2 and 6 are cancelled
        // and stored; 3 stays because it is ongoing; 4 stays because its app is selected; 5 stays
        // because it is this app's own; 1 was posted before enabling. The result is "1 3 4 5"
        // active and two stored items.
        new SettingsStore(app).setNotificationCleanEnabled(true);
        AppManager.getInstance(app).select("com.kept");
        post(service, "com.other", 2, false);
        post(service, "com.other", 3, true);
        post(service, "com.kept", 4, false);
        post(service, app.getPackageName(), 5, false);
        post(service, "com.other", 6, false);
        assertEquals("1 3 4 5", active(service));
        assertEquals(2, NotificationHelper.get(app).getItems().size());

        // Kept in the table: a new helper reads them back.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        Activity screen = Robolectric.buildActivity(NotificationCleanActivity.class,
                new Intent(app, NotificationCleanActivity.class).putExtra("entry_point", "notification_clean_prompt")).setup().get();
        // Without listener access (none is set here) the list opens the listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started(screen));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        View clear = screen.findViewById(R.id.clear);
        idle(1000);
        assertEquals(app.getString(R.string.notification_access_hint), ShadowToast.getTextOfLatestToast());
        // Newest first: id 6 (posted at 6000 ms) comes before id 2 (posted at 2000 ms).
        assertEquals("t6 t2", titles(list));
        assertEquals(View.VISIBLE, clear.getVisibility());

        // A notification posted while the screen is open reaches the list after the looper runs,
        // at the top.
        post(service, "com.other", 7, false);
        idle(1000);
        assertEquals("t7 t6 t2", titles(list));

        // Takes the ItemTouchHelper attached as the list's first item decoration and calls its
        // callback's onSwiped directly, with no touch events. Position 1 is t6, because t7 sits at
        // 0.
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        idle(1000);
        assertEquals("t7 t2", titles(list));

        clear.performClick();
        idle(1000);
        // Clearing empties the list and hides the clear button.
        assertEquals("", titles(list));
        assertEquals(View.GONE, clear.getVisibility());
        // An item arriving brings the button back.
        post(service, "com.other", 8, false);
        idle(1000);
        assertEquals("t8", titles(list));
        assertEquals(View.VISIBLE, clear.getVisibility());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        assertEquals(NotificationFilterActivity.class.getName(), started(screen));

        // A fresh helper, with OURS now in the setting: the list opens without any settings
        // redirect and shows only t8. That proves the swiped and cleared items left storage too.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        setListeners(OURS);
        Activity next = Robolectric.setupActivity(NotificationCleanActivity.class);
        assertNull(started(next));
        idle(1000);
        assertEquals("t8", titles((RecyclerView) next.findViewById(R.id.recycler_view)));
    }
}
