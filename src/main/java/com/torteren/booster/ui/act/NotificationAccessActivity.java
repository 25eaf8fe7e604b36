/*
 * Guides the user to grant notification-listener access, then moves on to
 * NotificationCleanActivity once access is held. After the intro animation ends, a second animated
 * button becomes tappable. A tap proceeds at once when this package is already an enabled
 * listener; otherwise it opens the system listener settings with request code 4660 and queues
 * message 3 on the inherited handler. Returning from settings rechecks access in onActivityResult
 * and, if granted, stores the enabled flag and opens the clean screen. The clean service is
 * started on every create, whatever the access state.
 */
package com.torteren.booster.ui.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.app.svc.NotificationCleanService;
import com.pmgn.qwhtu.ServiceStarter;
import com.pmgn.qwhtu.log.Logger;
import com.pmgn.qwhtu.analytics.Analytics;

public class NotificationAccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_access);
        Intent intent = getIntent();
        // The entry point is logged only when the caller supplied one.
        if(intent != null && intent.hasExtra("entry_point")){
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logEntry(this,entryPoint);
        }
        // Read by both grant paths, the tap handler and onActivityResult.
        settingsStore = new SettingsStore(this);
        LottieAnimationView notificationLottie = (LottieAnimationView) findViewById(R.id.lottie_notification);
        // fromFileSync loads and parses the asset on the calling thread before playback starts.
        notificationLottie.setComposition(LottieComposition.Factory.fromFileSync(this,"notification.json"));
        notificationLottie.playAnimation();
        // The try button gets its animation and click handler only when this animation ends, so
        // tapping it earlier has no effect from this code.
        notificationLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.debug("dev", "onAnimationEnd");
                LottieAnimationView tryButton = (LottieAnimationView)findViewById(R.id.give_me_a_try);
                tryButton.setComposition(LottieComposition.Factory.fromFileSync(NotificationAccessActivity.this,"btn_notif.json"));
                tryButton.playAnimation();
                tryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.logEntry(NotificationAccessActivity.this, "AZGBKCN");
                        // When access is already granted, the handler marks notification cleaning
                        // enabled and opens the clean screen. It then finishes, so back does not
                        // return here.
                        if (isNotificationListenerEnabled()) {
                            if(settingsStore != null) settingsStore.setNotificationCleanEnabled(true);
                            Analytics.logNotificationAccessGranted(NotificationAccessActivity.this, "AZGBKCN");
                            Logger.info("TRACE", "get the permission.......");
                            Intent cleanIntent = new Intent(NotificationAccessActivity.this, NotificationCleanActivity.class);
                            cleanIntent.putExtra("entry_point", "notification_clean_prompt");
                            startActivity(cleanIntent);
                            finish();
                        }else {
                            Logger.info("TRACE", "no permission.......");
                            openNotificationSettings();
                            // Any pending message 3 is removed first, so repeated taps leave one
                            // message queued 500 ms later; its effect depends on the inherited
                            // handler.
                            if (handler != null) {
                                if (handler.hasMessages(3)) {
                                    handler.removeMessages(3);
                                }
                                handler.sendEmptyMessageDelayed(3, 500);
                            }
                        }
                    }
                });
            }
        });
        startCleanService();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up finishes only when not already finishing and not busy; otherwise the superclass
        // handles the item.
        if (itemId == android.R.id.home && !isFinishing() && !busy) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not consulted; access is read from secure settings, so coming back
        // without granting simply leaves this screen open.
        if (requestCode == 4660 &&
                isNotificationListenerEnabled()) {
            if(settingsStore != null) settingsStore.setNotificationCleanEnabled(true);
            Analytics.logNotificationAccessGranted(NotificationAccessActivity.this, "AZGBKCN");
            // Unlike the tap path, this also logs that access came from the settings screen.
            Analytics.logNotificationAccessFromSettings(NotificationAccessActivity.this, "AZGBKCN");
            Intent cleanIntent = new Intent(NotificationAccessActivity.this, NotificationCleanActivity.class);
            cleanIntent.putExtra("entry_point", "notification_clean_prompt");
            startActivity(cleanIntent);
            finish();
        }
    }

    private void openNotificationSettings() {
        Analytics.logNotificationSettingsOpened(this, "AZGBKCN");
        Intent notificationIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // 4660 is the request code onActivityResult matches.
        startActivityForResult(notificationIntent, 4660);
    }

    // True if this package is among the enabled notification listeners
    private boolean isNotificationListenerEnabled() {
        String packageName = getPackageName();
        // The setting holds a colon-separated list of flattened component names; for example
        // "a.b/.Svc:c.d/.Other" splits into two entries and matches if either package equals ours.
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that fail to parse give null and are skipped; an empty or missing
                // setting returns false.
                ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null && TextUtils.equals(packageName, cn.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startCleanService() {
        // Runs from onCreate before any access check.
        ServiceStarter.start(NotificationCleanService.class);
    }

    private SettingsStore settingsStore;
}
