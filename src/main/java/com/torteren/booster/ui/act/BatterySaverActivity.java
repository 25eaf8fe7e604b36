/*
 * Hosts the battery-saving screen. onCreate chooses which fragment fills fragment_container and
 * then loads the screen's ads. A launch whose entry_point extra is "auto_battery_saver" records a
 * save in SettingsStore and goes straight to OptimizedFragment. Any other launch shows
 * BatterySaverFragment and tells it whether to show an ad, based on how long ago the last save
 * was. While alive, the activity is registered on the default EventBus, and a BatterySaverEvent
 * swaps in OptimizedFragment; the four ad slots loaded in onCreate are released in onPause, but
 * only when the activity is finishing.
 */
package com.torteren.booster.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.event.BatterySaverEvent;
import com.valrinix.nvxrb.ui.fragment.BatterySaverFragment;
import com.valrinix.nvxrb.ui.fragment.OptimizedFragment;
import com.valrinix.nvxrb.util.ConfigUtil;
import com.google.android.gms.ads.d;
import com.pmgn.qwhtu.ad.AdManager;
import com.pmgn.qwhtu.analytics.Analytics;
import com.pmgn.qwhtu.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Battery batterysaver
 */
public class BatterySaverActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    public void onBackPressed() {
        // The interstitial is shown only if the load started in onCreate has completed. Back
        // navigation goes ahead in either case.
        if (AdManager.get(this, AdManager.BATTERY_INTERSTITIAL).isLoaded()) {
            AdManager.get(this, AdManager.BATTERY_INTERSTITIAL).show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //注册EventBus
        EventBus.getDefault().register(this);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.priority_mgr_ui_title);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        SettingsStore settingsStore = new SettingsStore(this);
        long lastSaveTime = settingsStore.getLastBatterySaveTime();
        // A last save time of 0 means no save was recorded. The limit is 15 * 60 * 1000 = 900,000
        // ms; a save 10 minutes ago (600,000 ms) gives false, and one 20 minutes ago gives true.
        boolean needToShowAd = lastSaveTime == 0 || System.currentTimeMillis() - lastSaveTime > 15 * 60 * 1000;

        Intent intent = getIntent();
        boolean fromAutoBatterySaver = false;
        if (intent != null) {
            if (intent.hasExtra("entry_point")) {
                String entryPoint = intent.getStringExtra("entry_point");
                Analytics.trackBatterySaverEntry(this, entryPoint);
                // The match is case-sensitive. Any other entry point, or no extra at all, leaves
                // fromAutoBatterySaver false.
                if (entryPoint.equals("auto_battery_saver")) {
                    fromAutoBatterySaver = true;
                }
            }
        }
        if (fromAutoBatterySaver) {
            // An automatic launch counts as a save: it is recorded and the auto-save counter goes
            // up by one before the results fragment is shown directly.
            settingsStore.markBatterySaved();
            settingsStore.setAutoSaveCount(settingsStore.getAutoSaveCount() + 1);
            OptimizedFragment optimizedFragment = OptimizedFragment.newInstance();
            // This is the same fragment and tag that onEvent installs, so both routes to the
            // results screen leave the same tagged fragment in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, optimizedFragment, "BOFragment").commit();
        } else {
            BatterySaverFragment batterySaverFragment = BatterySaverFragment.newInstance(needToShowAd);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, batterySaverFragment, "BAFragment").commit();
        }

        //初始化SystemBar颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            if (window != null)
                window.setStatusBarColor(getResources().getColor(R.color.default_bg_color));
        }

        //初始化广告
        boolean areAdsRemoved = ConfigUtil.isAdFree(this);
        // The ad-free flag is passed only to the banner and interstitial loaders. The shared and
        // extra slots are loaded regardless of it.
        AdManager.get(this, AdManager.BATTERY_MAIN).loadBanner(this, areAdsRemoved, d.e);
        AdManager.get(this, AdManager.SHARED).loadAd(this, d.e);
        AdManager.get(this, AdManager.BATTERY_INTERSTITIAL).loadInterstitial(this, areAdsRemoved);
        AdManager.get(this, AdManager.BATTERY_EXTRA).preload(this);

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handle {@link BatterySaverEvent}
     *
     * @param event 电量event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatterySaverEvent event) {
        // ThreadMode.MAIN delivers the event on the UI thread, which the fragment transaction
        // below requires.
        Logger.debug("ZINWNYW", "onEvent--BatterySaverEvent ---" + event);
        OptimizedFragment optimizedFragment = OptimizedFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, optimizedFragment, "BOFragment").commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent. onCreate does not run
        // again, so the fragment choice is not re-evaluated.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The Up button finishes the activity only if it is not already finishing and the
        // inherited busy flag is clear. Otherwise the superclass handles the item.
        if (itemId == android.R.id.home && !isFinishing() && !busy) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Ads are released only on a real exit, so a pause for another screen keeps the loaded
        // slots available when the user returns.
        if (isFinishing()) {
            AdManager.release(this, AdManager.BATTERY_MAIN);
            AdManager.release(this, AdManager.SHARED);
            AdManager.release(this, AdManager.BATTERY_INTERSTITIAL);
            AdManager.release(this, AdManager.BATTERY_EXTRA);
        }
        super.onPause();
    }
}
