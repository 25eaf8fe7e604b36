/*
 * Displays a charging summary built from the values stored in SettingsStore and the current
 * BatteryInfo snapshot, spins the refresh icon once, and fills the ad area with a view chosen by
 * the ad result's channel. onCreate sets the inflater and ad container before calling loadAd,
 * because loadAd needs both. It also looks up the text views before refreshBatteryInfo writes to
 * them. The ad result is held in adData, where both the immediate return of requestAd and the
 * later listener callback write. onDestroy releases the ad placement and destroys that result.
 */
package com.torteren.booster.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.BatteryInfo;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.util.ConfigUtil;
import com.valrinix.nvxrb.util.TimeFormatter;
import com.valrinix.nvxrb.ui.view.ad.AdViewBinder;
import com.valrinix.nvxrb.ui.view.ad.holder.AanInstallViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.AppnextViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.AanContentViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.FacebookViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.WemobViewHolder;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.pmgn.qwhtu.ad.AdChannels;
import com.pmgn.qwhtu.ad.AdManager;
import com.pmgn.qwhtu.ad.AdResult;
import com.pmgn.qwhtu.log.Logger;
import com.pmgn.qwhtu.analytics.Analytics;

/**
 * Shows the charging summary together with a native ad.
 */
public class ChargeMonitorActivity extends BaseActivity {
	/**
	 * Receives the view built by loadAd for the chosen channel, and is made visible once a result
	 * has been handled.
	 */
	private RelativeLayout adContainer;
	private ImageView refreshIcon;
	private TextView timeText;
	private TextView statusText;
	private TextView endStatusText;
	private TextView durationText;
	private TextView percentChangeText;
	/**
	 * Set by startSpin and reset to null by the listener when the animation ends.
	 */
	private ObjectAnimator spinAnimator;
	/**
	 * Assigned only when an aan/axn result carries a NativeAd; otherwise it keeps its previous
	 * value, and the subtype checks below use that value.
	 */
	private NativeAd nativeAd;

	/**
	 * First holds the value returned by requestAd, then whatever the load listener receives;
	 * onDestroy calls destroy on the last one.
	 */
	private AdResult adData;
	private LayoutInflater inflater;

	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refreshBatteryInfo();
		}
	};

	/**
	 * Starts from the stored start and end percent and times. While charging, the end is replaced
	 * by the live percent and the current time. When the end percent reaches 100, whether charging
	 * or not, the duration is measured from the stored charge time instead of the start time. The
	 * start-end range text still uses the stored start time.
	 */
	private void refreshBatteryInfo() {
		BatteryInfo bi = BatteryInfo.get();
		// Without a battery snapshot, every text keeps its previous content.
		if (bi == null) {
			return;
		}
		SettingsStore settingsStore = new SettingsStore(this);
		int endPer = settingsStore.getEndPercent();
		int startPer = settingsStore.getStartPercent();
		long endTime = settingsStore.getEndTime();
		long startTime = settingsStore.getStartTime();
		long chargedTime = settingsStore.getChargeTime();


		// The range prefix is built before startTime can be replaced below, so it always begins
		// with the stored start time.
		StringBuffer endTimeText = new StringBuffer(TimeFormatter.format(startTime)).append("-");


		if (bi.isCharging()) {
			endPer = bi.getPercent();
			endTime = System.currentTimeMillis();
			if (endPer >= 100) {
				statusText.setText(getString(R.string.battery_charge_complete));
				endStatusText.setText(getString(R.string.battery_charge_complete));
				// At full charge, the duration runs from the stored charge time to now.
				startTime = chargedTime;
			} else {
				statusText.setText(getString(R.string.battery_charging));
				endStatusText.setText(getString(R.string.battery_charging));
			}
		} else {
			// When not charging, the stored end percent and end time are used as recorded; only
			// the status text depends on reaching 100.
			if (endPer >= 100) {
				statusText.setText(getString(R.string.battery_charge_complete));
				endStatusText.setText(getString(R.string.battery_charge_complete));
				startTime = chargedTime;
			} else {
				statusText.setText(getString(R.string.battery_discharging));
				endStatusText.setText(getString(R.string.battery_discharging));
			}
		}
		Logger.log("XPELTYA", "-----endPercent" + endPer + "  startPercent:" + startPer + "  ");
		durationText.setText(TimeFormatter.formatDuration(startTime, endTime));
		timeText.setText(endTimeText.append(TimeFormatter.format(endTime)).toString());
		// For example, a start of 40 and a live 75 shows "35%". A drop from 60 to 50 shows "-10%",
		// because the difference is not clamped.
		percentChangeText.setText(new StringBuffer(String.valueOf(endPer - startPer)).append("%").toString());
	}



	/**
	 * Rotates 0 to 360 degrees in 500 ms at a linear rate. With a repeat count of 3 it runs four
	 * passes, about 2 seconds in total. It does nothing if the layout has no refresh icon.
	 */
	private void startSpin() {
		if (refreshIcon != null) {
			spinAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0, 360);
			spinAnimator.setDuration(500);
			spinAnimator.setRepeatCount(3);
			spinAnimator.setInterpolator(new LinearInterpolator());
			spinAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					spinAnimator = null;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			});
			spinAnimator.start();
		}
	}

	/**
	 * Binds whatever requestAd returns straight away, and the listener binds any result it
	 * delivers later; both paths use the same channel dispatch.
	 */
	private void loadAd() {
		adData = AdManager.get(this, AdManager.PLACEMENT).requestAd(new AdManager.OnAdLoadedListener() {
			@Override
			public void onAdLoaded(AdResult newAd) {

				adData = newAd;

				// Skips binding when there is no ad or when the activity is finishing, so no views
				// are attached to a closing screen.
				if (adData == null || isFinishing()) {
					return;
				}
				RelativeLayout.LayoutParams params;
				// The fb branch clears the container before adding its view, and adds only when
				// binding returned a view. The appnext and wemob branches add their view without
				// clearing or a null check.
				if (adData.channel.equals("fb")) {
					View view = AdViewBinder.bindFacebook(adData, new FacebookViewHolder(inflater.inflate(R.layout.fb_native_ad, null)));
					if (view != null) {
						adContainer.removeAllViews();
						params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
						adContainer.addView(view, params);
					}
				} else if (adData.channel.equals("appnext")) {
					View view = AdViewBinder.bindAppnext(adData, new AppnextViewHolder(inflater.inflate(R.layout.appnext_native_ad, null)));
					params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					adContainer.addView(view, params);
				} else if (adData.channel.equals("wemob")) {
					View view = AdViewBinder.bindWemob(adData, new WemobViewHolder(inflater.inflate(R.layout.wemob_native_ad_four_image, null)));
					params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					adContainer.addView(view, params);
				} else if (adData.channel.equals("aan") || adData.channel.equals("axn")) {
					if (adData.ad != null) {
						if (adData.ad instanceof NativeAd) {
							nativeAd = (NativeAd) adData.ad;
						}
					}
					if (nativeAd instanceof NativeAppInstallAd) {
						Logger.log("XPELTYA", "NativeAppInstallAd loaded");
						AanInstallViewHolder viewHolder = new AanInstallViewHolder(inflater.inflate(R.layout.layout_ad_app_install_large, null));
						View view = AdViewBinder.bindAanInstall((NativeAppInstallAd) nativeAd, viewHolder);
						if (view != null) {
							adContainer.addView(view);
						}
					} else if (nativeAd instanceof NativeContentAd) {
						Logger.log("XPELTYA", "NativeContentAd loaded");
						AanContentViewHolder viewHolder = new AanContentViewHolder(inflater.inflate(R.layout.layout_ad_content_large, null));
						View view = AdViewBinder.bindAanContent((NativeContentAd) nativeAd, viewHolder);
						if (view != null) {
							adContainer.addView(view);
						}
					}
				} else if (AdChannels.isNative(adData.channel)) {
					View view = (View) adData.ad;
					params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					if (view != null) {
						adContainer.addView(view, params);
					}
				}
				Logger.log("XPELTYA", "fb ad loaded!");
				// The container is shown even when no branch added a view.
				adContainer.setVisibility(View.VISIBLE);


			}
		});
		// Same dispatch as the listener, applied to the result returned immediately by requestAd.
		if (adData == null || isFinishing()) {
			return;
		}
		RelativeLayout.LayoutParams params;
		if (adData.channel.equals("fb")) {
			View view = AdViewBinder.bindFacebook(adData, new FacebookViewHolder(inflater.inflate(R.layout.fb_native_ad, null)));
			if (view != null) {
				adContainer.removeAllViews();
				params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				adContainer.addView(view, params);
			}
		} else if (adData.channel.equals("appnext")) {
			View view = AdViewBinder.bindAppnext(adData, new AppnextViewHolder(inflater.inflate(R.layout.appnext_native_ad, null)));
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			adContainer.addView(view, params);
		} else if (adData.channel.equals("wemob")) {
			View view = AdViewBinder.bindWemob(adData, new WemobViewHolder(inflater.inflate(R.layout.wemob_native_ad_four_image, null)));
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			adContainer.addView(view, params);
		} else if (adData.channel.equals("aan") || adData.channel.equals("axn")) {
			if (adData.ad != null) {
				if (adData.ad instanceof NativeAd) {
					nativeAd = (NativeAd) adData.ad;
				}
			}
			if (nativeAd instanceof NativeAppInstallAd) {
				Logger.log("XPELTYA", "NativeAppInstallAd loaded");
				AanInstallViewHolder viewHolder = new AanInstallViewHolder(inflater.inflate(R.layout.layout_ad_app_install_large, null));
				View view = AdViewBinder.bindAanInstall((NativeAppInstallAd) nativeAd, viewHolder);
				if (view != null) {
					adContainer.addView(view);
				}
			} else if (nativeAd instanceof NativeContentAd) {
				Logger.log("XPELTYA", "NativeContentAd loaded");
				AanContentViewHolder viewHolder = new AanContentViewHolder(inflater.inflate(R.layout.layout_ad_content_large, null));
				View view = AdViewBinder.bindAanContent((NativeContentAd) nativeAd, viewHolder);
				if (view != null) {
					adContainer.addView(view);
				}
			}
		} else if (AdChannels.isNative(adData.channel)) {
			View view = (View) adData.ad;
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (view != null) {
				adContainer.addView(view, params);
			}
		}
		adContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(-1, -1);
		Logger.log("XPELTYA", "finish() ........................");
	}

	/**
	 * Order matters here: inflater and adContainer are assigned before loadAd, and the text views
	 * are looked up before refreshBatteryInfo. Moving either call earlier would dereference null
	 * fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charged_complete);
		inflater=LayoutInflater.from(this);
		adContainer=(RelativeLayout)findViewById(R.id.ad_container);
		refreshIcon = (ImageView) findViewById(R.id.refresh_icon);
		startSpin();

		Analytics.logChargeMonitorShown(this.getApplicationContext());
		boolean isAdEnabled = ConfigUtil.isAdEnabled(this);
		// The placement is prepared with the ad-enabled flag before loadAd requests from it.
		AdManager.get(this, AdManager.PLACEMENT).prepare(this, isAdEnabled, com.google.android.gms.ads.d.e);
		loadAd();
		// Opens MainActivity with extras asking for the settings screen and naming this screen as
		// the entry point. SINGLE_TOP reuses an instance already on top instead of stacking a new
		// one.
		findViewById(R.id.set_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ChargeMonitorActivity.this, MainActivity.class);
				intent.putExtra("intent_goto", "Setting");
				intent.putExtra("entry_point","ChargeMonitor");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

				// Avoids calling finish a second time if the activity is already finishing.
				if (isFinishing()) {
					return;
				}
				ChargeMonitorActivity.this.finish();

			}
		});
		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (isFinishing()) {
					return;
				}
				ChargeMonitorActivity.this.finish();

			}
		});

		statusText = (TextView) findViewById(R.id.charge_state);
		endStatusText=(TextView)findViewById(R.id.text_end_charge);
		durationText = (TextView) findViewById(R.id.charge_time);
		timeText = (TextView) findViewById(R.id.charge_start_end_time);
		percentChangeText = (TextView) findViewById(R.id.charge_power);
		refreshBatteryInfo();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the placement before destroying the held result, so both the manager and the ad
		// object let go of their resources.
		AdManager.release(this, AdManager.PLACEMENT);
		if (adData != null) {
			adData.destroy();
		}

	}
}
