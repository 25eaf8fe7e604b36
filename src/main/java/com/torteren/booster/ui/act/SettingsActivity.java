/*
 * Hosts SettingsFragment under a toolbar used as the action bar, with the home-as-up arrow
 * enabled. When the launching intent carries an entry_point extra, its value is logged once at
 * creation. Selecting the up arrow finishes the activity, unless it is already finishing or busy
 * is set.
 */
package com.torteren.booster.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.ui.fragment.SettingsFragment;
import com.pmgn.qwhtu.analytics.Analytics;

/**
 * App settings activity. This Activity needs {@link AppCompatActivity} to use
 * action bar.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		final Intent intent = getIntent();
		// Logs only when the extra is present; an intent without it logs nothing.
		if (null != intent && intent.hasExtra("entry_point")) {
			Analytics.logSettingsOpened(intent.getStringExtra("entry_point"));
		}

		final ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle(R.string.settings);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// replace, rather than add, leaves exactly one fragment in the container, even when one
		// was restored after a recreation.
		getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment(), "MySettingFragment").commit();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the latest intent; the entry_point logging in onCreate does
		// not run again for it.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// If the home item arrives while finishing or while busy is true, it falls through to the
		// default handling.
		if (item.getItemId() == android.R.id.home && !isFinishing() && !busy) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
