/*
 * Explains how to grant usage access for a named feature, plays a Lottie guide animation and sends
 * the user to the system usage-access settings. The feature name comes from the "feature" extra.
 * It picks the title, the animation and guide text, and what happens after access is granted or
 * the guide is cancelled. Tapping the open button starts the settings screen with request code 1
 * and queues message 0 on the inherited handler; onActivityResult then checks access directly,
 * logs per feature and finishes.
 */
package com.torteren.booster.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.util.DeviceUtil;
import com.pmgn.qwhtu.log.Logger;
import com.pmgn.qwhtu.analytics.Analytics;

public class UsageAccessGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and overwritten by each onCreate; onClick and
     * onActivityResult read whatever value was set last.
     */
    private static String featureName;

    /**
     * Empty; called near the end of onCreate.
     */
    private void initGuide() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("xxx", "AKOBQVD onCreate -- thread current id" + Thread.currentThread().getName());

        setContentView(R.layout.activity_usage_access_guide);
        // Null when the extra is absent, and the title then falls back to the boost string.
        featureName = getIntent().getStringExtra("feature");
        setSupportActionBar((Toolbar) findViewById(R.id.m_toolbar));
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(TextUtils.isEmpty(featureName) ? getString(R.string.boost) : featureName);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView guideText = (TextView) findViewById(R.id.tv_access_guide_text);
        String normalGuideText;
        // Any name not matching app_cooler, including null, gets the looping boost guide; only
        // app_cooler gets the cooler animation, which is not set to loop.
        if(TextUtils.equals(featureName, getString(R.string.boost)) || !TextUtils.equals(featureName, getString(R.string.app_cooler))){
            LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.animation_view);
            LottieComposition composition = LottieComposition.Factory.fromFileSync(this, "boost_guide.json");
            animationView.loop(true);
            animationView.setComposition(composition);
            normalGuideText = getString(R.string.usage_normal_guide_a);
        }else {
            LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.animation_view);
            LottieComposition composition = LottieComposition.Factory.fromFileSync(this, "cooler_guide.json");
            animationView.setComposition(composition);
            normalGuideText = getString(R.string.usage_normal_guide_b);
        }
        guideText.setText(normalGuideText);

        LottieAnimationView openButton = (LottieAnimationView) findViewById(R.id.btnOpen);
        openButton.setComposition(LottieComposition.Factory.fromFileSync(this, "guide_btn.json"));
        openButton.loop(true);
        openButton.setOnClickListener(this);

        TextView cancelText = (TextView) findViewById(R.id.tv_cancel_guide);
        cancelText.setOnClickListener(this);

        initGuide();

        Analytics.logUsageGuideShown(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // busy can hold the screen open; Up is then passed to the superclass instead of
        // finishing.
        if (itemId == android.R.id.home && !isFinishing() && !busy) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btnOpen: {
                // Request code 1 ties this launch to onActivityResult; message 0 is replaced
                // rather than stacked on repeated taps and is delivered 1000 ms later.
                startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 1);
                if (handler != null) {
                    if (handler.hasMessages(0)) {
                        handler.removeMessages(0);
                    }
                    handler.sendEmptyMessageDelayed(0, 1000L);
                }
                break;
            }
            case R.id.tv_cancel_guide: {
                // Cancelling from the cooler guide still opens CoolerActivity; for other features
                // cancel just closes the guide.
                finish();
                if(getString(R.string.app_cooler).equals(featureName)) startActivity(new Intent(this, CoolerActivity.class));
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The result code is ignored and access is checked directly, so a denial only logs and
            // leaves the guide open.
            if (DeviceUtil.hasUsageAccess(this)) {
                Logger.debug("AKOBQVD","onActivityResult----usage permission grant");
                // Names matching neither app_boost nor app_cooler, including null, log the generic
                // grant event.
                if(getString(R.string.app_boost).equals(featureName)) {
                    Analytics.logBoostUsageGranted(this);
                } else if(getString(R.string.app_cooler).equals(featureName)) {
                    Analytics.logCoolerUsageGranted(this);
                    startActivity(new Intent(this, CoolerActivity.class));
                } else {
                    Analytics.logUsageGranted(this);
                }
                finish();
            } else {
                Logger.debug("AKOBQVD","onActivityResult----usage permission deny");
            }
        }
    }
}
