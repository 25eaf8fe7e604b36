package com.torteren.booster.ui.act;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.valrinix.nvxrb.R;

/**
 * Base of every screen. Up is ignored while the activity is busy. The handler shows the hints that
 * follow the opening of a system settings screen: message 0 for usage access, message 3 for
 * notification access.
 */
public class BaseActivity extends AppCompatActivity {
    protected boolean busy;

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(BaseActivity.this, R.string.usage_access_hint, Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(BaseActivity.this, R.string.notification_access_hint, Toast.LENGTH_LONG).show();
            }
        }
    };
}
