/*
 * Hosts the cooling screen. onCreate starts CoolerFragment with a flag derived from the current
 * temperature and the time of the last cooling, then loads ads. The fragment gets true only when
 * the temperature is below 50 and a cooling was recorded within the last 30 minutes. In every
 * other case it gets false, and the toolbar and status bar are painted dark_blue_500. A launch
 * from a notification or floating-window entry point suppresses the banner. While registered on
 * the default EventBus, each CoolingDownEvent recolours the toolbar and status bar with the
 * event's color, and ads are released in onPause when the activity is finishing.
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
import com.valrinix.nvxrb.app.db.mod.TemperatureMonitor;
import com.valrinix.nvxrb.event.CoolingDownEvent;
import com.valrinix.nvxrb.ui.fragment.CoolerFragment;
import com.valrinix.nvxrb.util.ConfigUtil;
import com.google.android.gms.ads.d;
import com.pmgn.qwhtu.ad.AdManager;
import com.pmgn.qwhtu.analytics.Analytics;
import com.pmgn.qwhtu.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoolerActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    public void onBackPressed() {
        // The interstitial is shown only if its load has completed. The back press proceeds
        // whether or not it was shown.
        if (AdManager.get(this, AdManager.COOLER_INTERSTITIAL).isLoaded()) {
            AdManager.get(this, AdManager.COOLER_INTERSTITIAL).show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens before any fragment is added and is paired with the unregister call
        // in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_cooler);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_appbar_cooler);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SettingsStore settingsStore = new SettingsStore(this);

        long lastCoolTime = settingsStore.getLastCoolTime();
        // The 50f threshold is compared against whatever units TemperatureMonitor reports. A value
        // at or above it takes the fresh-scan branch, whatever the last cooling time was.
        boolean isOverheated = TemperatureMonitor.getInstance().getTemperature() >= 50f;

        if (!isOverheated) {
            // A lastCoolTime of 0 means no cooling was ever recorded. That case is treated the
            // same as a stale cooling.
            if (lastCoolTime != 0) {
                // The window is 30 * 60 * 1000 = 1,800,000 ms. A cooling 45 minutes ago (2,700,000
                // ms) takes this branch, while one 10 minutes ago falls to the else branch.
                if (System.currentTimeMillis() - lastCoolTime > 30 * 60 * 1000) {
                    // Stale cooling: the fragment starts with false and the bars are painted dark
                    // blue.
                    final CoolerFragment coolerFragment = CoolerFragment.newInstance(false);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, coolerFragment, "CFragment").commit();
                    int color = getResources().getColor(R.color.dark_blue_500);
                    if (toolbar != null) {
                        toolbar.setBackgroundColor(color);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        final Window window = getWindow();
                        window.setStatusBarColor(color);
                    }
                } else {
                    // This is the only path that passes true, and it leaves the toolbar and status
                    // bar in the colours the layout and theme give them.
                    final CoolerFragment coolerFragment = CoolerFragment.newInstance(true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, coolerFragment, "CFragment").commit();
                }
            } else {
                // Never cooled: same setup as a stale cooling.
                final CoolerFragment coolerFragment = CoolerFragment.newInstance(false);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, coolerFragment, "CFragment").commit();
                int color = getResources().getColor(R.color.dark_blue_500);
                if (toolbar != null) {
                    toolbar.setBackgroundColor(color);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final Window window = getWindow();
                    window.setStatusBarColor(color);
                }
            }
        } else {
            // Overheated: same setup, taken regardless of when the last cooling happened.
            final CoolerFragment coolerFragment = CoolerFragment.newInstance(false);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, coolerFragment, "CFragment").commit();
            int color = getResources().getColor(R.color.dark_blue_500);
            if (toolbar != null) {
                toolbar.setBackgroundColor(color);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Window window = getWindow();
                window.setStatusBarColor(color);
            }
        }

        // Entry-point handling runs after the fragment choice, so it affects only analytics and
        // the banner, not which fragment is shown.
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {

            if (intent.hasExtra("entry_point")) {
                String entryPoint = intent.getStringExtra("entry_point");
                Analytics.trackCoolerEntry(this, entryPoint);

                // All three names are matched case-insensitively. Any one of them marks the launch
                // as coming from a notification.
                if (entryPoint.equalsIgnoreCase("Conf_Notification_Cooler") || entryPoint.equalsIgnoreCase("Notification") || entryPoint.equalsIgnoreCase("FloatingWindow")) {
                    fromNotification = true;
                }
            }
        }

        boolean areAdsRemoved = ConfigUtil.isAdFree(this);
        // The banner is skipped when ads are removed or the launch came from a notification. The
        // interstitial checks only the ad-free flag.
        AdManager.get(this, AdManager.COOLER_MAIN).loadBanner(this, areAdsRemoved || fromNotification, d.e);
        AdManager.get(this, AdManager.SHARED).loadAd(this, d.e);
        AdManager.get(this, AdManager.COOLER_INTERSTITIAL).loadInterstitial(this, areAdsRemoved);
        AdManager.get(this, AdManager.COOLER_EXTRA).preload(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Handle {@link CoolingDownEvent}
     *
     * @param event 降温event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CoolingDownEvent event) {
        // event.color is used as a packed colour int for both the toolbar background and the
        // status bar, so the fragment can drive the bar colours during cooling.
        Logger.debug("ZWZNWUN", "CoolingDownEvent :" + event.color);
        if (toolbar != null) {
            toolbar.setBackgroundColor(event.color);
        }

        // The status bar colour can only be set on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.setStatusBarColor(event.color);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent for later getIntent calls. The entry-point analytics and banner
        // decision made in onCreate are not repeated.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The Up button finishes the activity only when it is not already finishing and the
        // inherited busy flag is clear.
        if (itemId == android.R.id.home && !isFinishing() && !busy) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The four slots are released only when the activity is actually finishing, so an ordinary
        // pause keeps loaded ads.
        if (isFinishing()) {
            AdManager.release(this, AdManager.COOLER_MAIN);
            AdManager.release(this, AdManager.SHARED);
            AdManager.release(this, AdManager.COOLER_INTERSTITIAL);
            AdManager.release(this, AdManager.COOLER_EXTRA);
        }
        super.onPause();
    }
}
