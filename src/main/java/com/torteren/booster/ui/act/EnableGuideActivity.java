/*
 * Shows a one-time guide with two exits, both of which open MainActivity and finish. The start
 * button also records in SettingsStore that the guide was shown and logs an enable click, while
 * the close button only logs the close. An underlined privacy label opens PrivacyPolicyActivity,
 * and back presses are ignored, so the buttons are the only way out.
 */
package com.torteren.booster.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.pmgn.qwhtu.analytics.Analytics;

/**
 * Guide screen asking the user to enable the feature; back press is ignored.
 */
public class EnableGuideActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        //Prevent from back press
        return;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The status bar color can only be set from API 21. It needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, without which setStatusBarColor has no visible
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusBar));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_guide);

        final View startButton=findViewById(R.id.start_enable_button);
        startButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                SettingsStore settingsStore=new SettingsStore(EnableGuideActivity.this);
                // Only this path stores the shown flag; closing leaves it unset.
                settingsStore.setGuideShown(true);
                Analytics.logEnableClicked(v.getContext(),"EnableActivity");
                startActivity(new Intent(EnableGuideActivity.this,MainActivity.class));
                finish();
            }
        });
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Analytics.logEnableGuideClosed(EnableGuideActivity.this);
                startActivity(new Intent(EnableGuideActivity.this,MainActivity.class));
                finish();
            }
        });

        TextView tvPrivacy = (TextView) findViewById(R.id.tv_privacy);
        SpannableString spannableString = new SpannableString(tvPrivacy.getText());
        // Underlines the whole label, from index 0 to its length, so it reads as a link.
        spannableString.setSpan(new UnderlineSpan(),0, spannableString.length(),0);
        tvPrivacy.setText(spannableString);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EnableGuideActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        // Logged at the end of each onCreate, so a recreated activity logs it again.
        Analytics.logEnableGuideShown(this);

    }
}
