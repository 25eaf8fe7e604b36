/*
 * Runs a cleaning flow that swaps three fragments in one placeholder and updates a size label from
 * scan events. onCreate shows either CleanFragment or CsFragment, depending on how recently a
 * clean happened and on usage access. After that, EventBus events from the ScanManager singleton
 * move the screen to CsrFragment or CleanFragment and refresh the label. The activity is
 * registered with EventBus in onCreate and unregistered in onDestroy. Ad placements are prepared
 * in onCreate and released in onPause once the activity is finishing.
 */
package com.torteren.booster.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.event.SelectedSizeEvent;
import com.valrinix.nvxrb.app.db.mod.ScanManager;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.util.ConfigUtil;
import com.valrinix.nvxrb.util.DeviceUtil;
import com.valrinix.nvxrb.util.SizeFormatter;
import com.valrinix.nvxrb.ui.fragment.CleanFragment;
import com.valrinix.nvxrb.ui.fragment.CsFragment;
import com.valrinix.nvxrb.ui.fragment.CsrFragment;
import com.google.android.gms.ads.d;
import com.pmgn.qwhtu.ad.AdManager;
import com.pmgn.qwhtu.log.Logger;
import com.pmgn.qwhtu.analytics.Analytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanerHomeActivity extends BaseActivity {

    private Toolbar toolbar;
    private AppCompatTextView sizeTextView;
    private AppBarLayout appBarLayout;

    /**
     * Each show method uses replace() on R.id.placeholder, so only one of the three fragments is
     * in the container at a time; the tag lets it be found by name.
     */
    private void showCsFragment() {
        CsFragment csFragment = CsFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.placeholder, csFragment, "CSFragment")
                .commit();
    }

    private void showCsrFragment() {
        CsrFragment csrFragment = CsrFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.placeholder, csrFragment, "CSRFragment")
                .commit();
    }

    private void showCleanFragment() {
        CleanFragment cleanFragment = CleanFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.placeholder, cleanFragment, "CleanFragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The exit ad is shown only if it has already loaded; back handling continues either way.
        if (AdManager.forPlacement(this,AdManager.EXIT_AD).isLoaded()) {
            AdManager.forPlacement(this,AdManager.EXIT_AD).showNow();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any event can arrive and paired with the unregister in onDestroy, so
        // the two @Subscribe methods receive ScanManager events only while the activity exists.
        EventBus.getDefault().register(this);

        setContentView(R.layout.cleaner_home_act_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entrance = intent.getStringExtra("entry_point");
            Analytics.trackCleanerEntry(this, entrance);
        }

        SettingsStore store = new SettingsStore(this);

        // Read before the label click listener can reset it, so the choice below uses the stored
        // value.
        long lastCleanTime = store.getLastCleanTime();

        sizeTextView = findViewById(R.id.textView_size);
        sizeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click clears the stored clean time, hides the label and switches straight to
                // the clean screen.
                SettingsStore store = new SettingsStore(view.getContext());
                store.resetCleanTime();
                sizeTextView.setVisibility(View.GONE);
                Analytics.trackCleanClick(CleanerHomeActivity.this);
                showCleanFragment();
            }
        });

        appBarLayout = findViewById(R.id.app_bar);
        boolean isAdFree = ConfigUtil.isAdFree(this);
        AdManager.forPlacement(this,AdManager.INTERSTITIAL_AD).preload(this, isAdFree, d.e);
        AdManager.forPlacement(this,AdManager.NATIVE_AD).preload(this, d.e);
        AdManager.forPlacement(this,AdManager.EXIT_AD).show(this, isAdFree);
        AdManager.forPlacement(this,AdManager.SPLASH_AD).show(this);
        // Go straight to the clean screen after a recent clean or when usage access is missing on API 26+
        if (!isFinishing() && (System.currentTimeMillis() - lastCleanTime <= 180 * 1000 || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !DeviceUtil.hasUsageAccess(this)))) {
            // 180 * 1000 is 180000 ms, or three minutes. A clean 100 s ago gives 100000 <= 180000
            // and shows CleanFragment. A finishing activity falls to the else branch.
            showCleanFragment();
        } else {
            showCsFragment();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedSizeEvent event) {

        Logger.info("BYVNOIN", "onEvent --> UpdateSelectedSize!");

        // The size comes from ScanManager, not from the event, which carries no data that is read
        // here.
        long totalSelectedSize = ScanManager.getInstance().getSelectedSize();
        // A selected size of zero shows as such and disables the label.
        if (sizeTextView != null) {
            String[] sizeSplited = SizeFormatter.split(totalSelectedSize);
            sizeTextView.setEnabled(totalSelectedSize != 0);
            // The clean label and the first two entries from SizeFormatter.split fill the string's
            // arguments.
            sizeTextView.setText(getString(R.string.push_acceleration, this.getString(R.string.clean), sizeSplited[0], sizeSplited[1]));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanManager.ScanFinishedEvent event) {

        Logger.info("BYVNOIN", "onEvent --> onScanningFinished!");

        // Without results the event is ignored and the current fragment stays.
        boolean hasResults = ScanManager.getInstance().hasResults();
        if (hasResults) {
            long totalSelectedSize = ScanManager.getInstance().getSelectedSize();
            String[]sizeSplited = SizeFormatter.split(totalSelectedSize);
            // A size of 0, or one whose formatted number is "0", counts as nothing to clean: the
            // clean time is reset and the clean screen is shown instead of the results.
            if (totalSelectedSize == 0 || sizeSplited[0].equalsIgnoreCase("0")) {
                SettingsStore store = new SettingsStore(this);
                store.resetCleanTime();
                showCleanFragment();
                return;
            } else {
                showCsrFragment();
                if (sizeTextView != null) {
                    sizeTextView.setVisibility(View.VISIBLE);
                    sizeTextView.setText(getString(R.string.push_acceleration, this.getString(R.string.clean), sizeSplited[0], sizeSplited[1]));
                    return;
                }
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent for later getIntent() calls; onCreate does not run again, so the
        // entry point is not tracked a second time.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // Up is ignored while finishing or busy and then falls through to the superclass.
            if (!isFinishing() && !busy) {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Placements are released only when the activity is finishing, so a pause from
        // backgrounding keeps the loaded ads.
        if (isFinishing()) {
            AdManager.release(this,AdManager.INTERSTITIAL_AD);
            AdManager.release(this,AdManager.NATIVE_AD);
            AdManager.release(this,AdManager.EXIT_AD);
            AdManager.release(this,AdManager.SPLASH_AD);
        }
        super.onPause();
    }
}
