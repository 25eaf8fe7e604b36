/*
 * Shows the installed-app list under a toolbar with an up arrow. The adapter follows the
 * activity's lifecycle: it resumes with label order on every onResume, pauses on onPause and is
 * unregistered on onDestroy.
 */
package com.torteren.booster.ui.act;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.apps.AppListModel;
import com.valrinix.nvxrb.ui.adp.AppsAdapter;

/**
 * The notification cleaner's filter: the installed apps with a check box each. A checked app keeps
 * its notifications.
 */
public class NotificationFilterActivity extends BaseActivity {
    /** Label order. */
    private static final int DEFAULT_SORT = 0;

    private AppsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_filter);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.notification_filter);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The same sort constant is passed here and on every resume, so the list comes back in
        // label order after the screen returns.
        adapter = new AppsAdapter(new AppListModel(this), this, DEFAULT_SORT);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on each return to the screen.
        adapter.resume(DEFAULT_SORT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unregister();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes only when the activity is not already finishing and not busy. Otherwise the
        // item goes on to the superclass.
        if (item.getItemId() == android.R.id.home && !isFinishing() && !busy) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
