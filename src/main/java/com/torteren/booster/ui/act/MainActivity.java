package com.torteren.booster.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrinix.nvxrb.R;

/**
 * The home screen: one button per feature screen. The intent_goto extra opens a screen on top of
 * it, both at start and when a caller reuses it through SINGLE_TOP.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_boost).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        route(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        route(intent);
    }

    private void route(Intent intent) {
        String goTo = intent == null ? null : intent.getStringExtra("intent_goto");
        Class<?> target = null;
        if ("Setting".equals(goTo)) {
            target = SettingsActivity.class;
        }
        if (target != null) {
            Intent next = new Intent(this, target);
            next.putExtra("entry_point", intent.getStringExtra("entry_point"));
            startActivity(next);
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.btn_boost:
                target = BoostResultActivity.class;
                break;
            case R.id.btn_settings:
                target = SettingsActivity.class;
                break;
        }
        startActivity(new Intent(this, target).putExtra("entry_point", "Main"));
    }
}
