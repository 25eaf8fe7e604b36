/*
 * Guides the user to grant usage-access permission for a feature named in the launch intent. It
 * shows the name in the toolbar and guide text, then plays a Lottie guide; when that ends, an
 * animated OK button appears whose tap opens the system usage-access settings with request code 1.
 * On return, onActivityResult checks the permission: if granted it logs the matching opened event
 * and closes, otherwise the screen stays open.
 */
package com.torteren.booster.ui.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.valrinix.nvxrb.util.DeviceUtil;
import com.pmgn.qwhtu.analytics.Analytics;
import com.pmgn.qwhtu.log.Logger;

import com.valrinix.nvxrb.R;

public class UsageAccessGuideActivity2 extends BaseActivity {
    /**
     * Read from the "feature" extra; it is used as the toolbar title, as the guide-text argument
     * and to choose the analytics event.
     */
    private String featureName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when the settings screen is opened.
        if (requestCode == 1) {
            if (DeviceUtil.hasUsageAccess(this)) {
                Logger.log("MYVZFTI", "onActivityResult----usage permission grant");

                // Calling equals on the resource string keeps this comparison working when the
                // extra is absent and featureName is null.
                if (getString(R.string.pref_boost_manager).equals(featureName)) {
                    Analytics.logUsageOpened(this);
                } else {
                    Analytics.logFeatureOpened(this);
                }

                finish();
            }else{
                Logger.log("MYVZFTI", "onActivityResult----usage permission deny");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("xxx","RJMGNAU onCreate -- thread current id" + Thread.currentThread().getName());

        setContentView(R.layout.usage_access_guide_activity2);
        featureName = getIntent().getStringExtra("feature");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(featureName);
            bar.setDisplayHomeAsUpEnabled(true);
        }

        TextView textView = (TextView) findViewById(R.id.guide_line);
        textView.setText(getString(R.string.guide_line_2, featureName));

        LottieAnimationView guideAnimation=(LottieAnimationView) findViewById(R.id.lottie_view);
        // Reads the guide animation from the app assets synchronously during onCreate.
        guideAnimation.setComposition(LottieComposition.Factory.fromFileSync(this, "guide1.json"));
        guideAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.log("zzy", "onAnimationEnd");
                // The button is set up only after the guide animation ends, so it cannot be tapped
                // earlier.
                LottieAnimationView okButton = (LottieAnimationView) findViewById(R.id.btnOK);
                okButton.setComposition(LottieComposition.Factory.fromFileSync(UsageAccessGuideActivity2.this, "btn.json"));
                okButton.playAnimation();
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivityForResult(intent, 1);
                        if(handler != null){
                            // Any pending message 0 is removed before one is sent, so at most one
                            // stays queued, due 1000 ms after the tap.
                            if(handler.hasMessages(0)){
                                handler.removeMessages(0);
                            }
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                });
            }
        });

        Analytics.logGuideShown(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes only when not already finishing or busy; otherwise the default
                // handling runs.
                if (!isFinishing() && !busy) {
                    finish();
                    return true;
                }
        }

        return super.onOptionsItemSelected(item);
    }
}
