/*
 * Presents a two-page pager above the keyguard: page 0 is a blank fragment and page 1 is
 * MainFragment. The pager opens on page 1, and selecting page 0 by swiping finishes the activity
 * with a fade. The back key is swallowed, so swiping is the only way to leave. Window flags added
 * when the window attaches keep the screen on and dismiss the keyguard.
 */
package com.torteren.booster.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.ui.fragment.MainFragment;
import com.pmgn.qwhtu.log.Logger;

/**
 * Lock screen pager; swiping to the first (blank) page finishes the activity.
 */
public class LockScreenActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	protected ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required when the given context is not an Activity, for example a
	 * service or receiver.
	 */
	public static void launch(final Context context) {
		Intent intent = new Intent(context, LockScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onAttachedToWindow() {
		// let activity show above lockscreen
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen_fullscreen);
		viewPager = (ViewPager) findViewById(R.id.vp_lock_screen_pager);
		pagerAdapter = new LockPagerAdapter(getSupportFragmentManager());

		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);
		// Opening on page 1 places the blank page to the left, so a swipe toward it triggers
		// onPageSelected(0).
		viewPager.setCurrentItem(1);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this listener so the pager does not keep a reference to the destroyed activity.
		viewPager.removeOnPageChangeListener(this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Consuming the back key by returning true prevents leaving without the swipe.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}

	@Override
	public void onPageScrolled(final int position,
			final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(final int position) {
		Logger.log("VMJMFQP", "onPageSelected position:" + position);
		// Only page 0 closes the screen; returning to page 1 does nothing.
		if (position == 0) {
			Logger.log("VMJMFQP", "unlock screen");
			this.finish();
			overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
		}
	}

	public static class BlankPageFragment extends Fragment {
		public static Fragment create() {
			return new BlankPageFragment();
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_blank, container, false);
		}
	}

	/**
	 * Caches each page's fragment in a field and creates it lazily on first request. The count is
	 * fixed at 2, so any position other than 0 or 1 throws.
	 */
	public class LockPagerAdapter extends FragmentPagerAdapter {
		private Fragment blankFragment;
		private Fragment mainFragment;

		public LockPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(final int position) {
			switch (position) {
			case 0:
				if (blankFragment == null) {
					blankFragment = BlankPageFragment.create();
				}

				return blankFragment;
			case 1:
				if (mainFragment == null) {
					mainFragment = MainFragment.create();
				}
				return mainFragment;
			default:
				throw new IllegalStateException("Invalid position :" + position);
			}
		}
	}
}
