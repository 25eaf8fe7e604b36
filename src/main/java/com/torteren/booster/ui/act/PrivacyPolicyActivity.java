/*
 * Only sets the policy layout as its content; everything else comes from BaseActivity.
 */
package com.torteren.booster.ui.act;

import android.os.Bundle;

import com.valrinix.nvxrb.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
