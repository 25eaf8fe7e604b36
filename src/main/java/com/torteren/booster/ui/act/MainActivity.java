/*
 * Opens feature screens from the home screen. onCreate may hand over to the guide; otherwise it
 * wires the six buttons to onClick and routes the start intent, and onNewIntent routes each later
 * intent the same way. Routed screens get the caller's entry_point copied over, while button
 * starts always pass "Main". Boost and cooler go through startWithUsageAccess, which may open a
 * guide instead of the screen.
 */
package com.torteren.booster.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.app.db.mod.RunningAppStore;
import com.valrinix.nvxrb.app.db.mod.mm.BoostEngine;
import com.valrinix.nvxrb.util.DeviceUtil;

/**
 * The home screen: one button per feature screen. The intent_goto extra opens a screen on top of
 * it, both at start and when a caller reuses it through SINGLE_TOP. Started by the launcher before
 * the guide was accepted, it opens the guide instead.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only launcher starts (ACTION_MAIN) are checked. An intent with any other action reaches
        // the home screen and its routing even before the guide was accepted.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && !new SettingsStore(this).isGuideShown()) {
            startActivity(new Intent(this, EnableGuideActivity.class));
            // Finishing and returning keeps the layout and routing from running and leaves no home
            // screen below the guide.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_boost).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_cleaner).setOnClickListener(this);
        findViewById(R.id.btn_battery_saver).setOnClickListener(this);
        findViewById(R.id.btn_cooler).setOnClickListener(this);
        findViewById(R.id.btn_notification).setOnClickListener(this);
        route(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls see it, not the intent that first
        // created the activity.
        setIntent(intent);
        route(intent);
    }

    private void route(Intent intent) {
        // A null intent or a missing extra gives null, which matches neither name, so nothing
        // opens. For example, "BatterySaver" with entry_point "auto_battery_saver" boosts first,
        // then opens BatterySaverActivity with that entry_point.
        String goTo = intent == null ? null : intent.getStringExtra("intent_goto");
        Class<?> target = null;
        if ("Setting".equals(goTo)) {
            target = SettingsActivity.class;
        } else if ("BatterySaver".equals(goTo)) {
            target = BatterySaverActivity.class;
            // The auto entry shows the saving as done, so the running apps are stopped first.
            if ("auto_battery_saver".equals(intent.getStringExtra("entry_point"))) {
                // This runs on the calling thread. getRunningApps scans first when no scan is held
                // yet.
                BoostEngine.INSTANCE.boostApps(RunningAppStore.getRunningApps(), new Handler(Looper.getMainLooper()));
            }
        }
        if (target != null) {
            Intent next = new Intent(this, target);
            // The extra is copied only when the caller set one; the target then sees where the
            // request came from.
            if (intent.hasExtra("entry_point")) {
                next.putExtra("entry_point", intent.getStringExtra("entry_point"));
            }
            startActivity(next);
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.btn_boost:
                // Boost and cooler return here because startWithUsageAccess starts its own intent
                // without the shared line below.
                startWithUsageAccess(BoostResultActivity.class, R.string.app_boost);
                return;
            case R.id.btn_settings:
                target = SettingsActivity.class;
                break;
            case R.id.btn_cleaner:
                target = CleanerHomeActivity.class;
                break;
            case R.id.btn_battery_saver:
                target = BatterySaverActivity.class;
                break;
            case R.id.btn_cooler:
                startWithUsageAccess(CoolerActivity.class, R.string.app_cooler);
                return;
            case R.id.btn_notification:
                target = NotificationAccessActivity.class;
                break;
        }
        startActivity(new Intent(this, target).putExtra("entry_point", "Main"));
    }

    /** On API 26+ without usage access, the usage-access guide for the feature opens instead. */
    private void startWithUsageAccess(Class<?> target, int feature) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !DeviceUtil.hasUsageAccess(this)) {
            // The guide gets the feature's label text, resolved here from the string resource, not
            // the resource id.
            startActivity(new Intent(this, UsageAccessGuideActivity.class).putExtra("feature", getString(feature)));
        } else {
            startActivity(new Intent(this, target).putExtra("entry_point", "Main"));
        }
    }
}
