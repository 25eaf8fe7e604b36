/*
 * Runs the memory-boost screen and then shows its result with an ad. After the first draw the logo
 * scales in, then looping bob and spin animations run while BoostEngine scans and boosts apps,
 * reporting stages to a Handler on the main thread. The Handler collects apps, sums the memory of
 * selected ones and sets a finished flag, while a separate delayed message sets a minimum-time
 * flag. tryShowAd proceeds only once both flags are set: it fetches an ad for the boost placement,
 * places it in the ad container and then reveals the result panel with the freed total. Any
 * message that arrives after finish() has set the finishing flag is ignored.
 */
package com.torteren.booster.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.app.db.mod.BoostManager;
import com.valrinix.nvxrb.app.db.mod.mm.BoostEngine;
import com.valrinix.nvxrb.app.db.mod.mm.RunningAppInfo;
import com.valrinix.nvxrb.util.ConfigUtil;
import com.valrinix.nvxrb.util.SizeFormatter;
import com.valrinix.nvxrb.ui.dialog.DisableDialog;
import com.valrinix.nvxrb.ui.view.ad.AdViewBinder;
import com.valrinix.nvxrb.ui.view.ad.holder.AanContentViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.AanInstallViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.AppnextViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.FacebookViewHolder;
import com.valrinix.nvxrb.ui.view.widgets.AspectRatioImageView;
import com.valrinix.nvxrb.ui.view.widgets.StarCircleView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.pmgn.qwhtu.AdUtil;
import com.pmgn.qwhtu.ad.AdChannels;
import com.pmgn.qwhtu.ad.AdManager;
import com.pmgn.qwhtu.ad.AdResult;
import com.pmgn.qwhtu.analytics.Analytics;
import com.pmgn.qwhtu.log.Logger;
import com.pmgn.qwhtu.remoteconf.config.AutoBoostConfigure;
import com.wemob.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;
import com.valrinix.nvxrb.R;

public class BoostResultActivity extends BaseActivity {
    private static final String TAG = "LVUOFWQ";

    /**
     * Passed to BoostEngine for both the scan and the boost, so every stage report arrives here on
     * the main thread and is handled by BoostHandler.
     */
    private BoostHandler handler;

    private ImageView logoImage;
    private RelativeLayout logoContainer;
    private View revealView;
    private StarCircleView starCircle;
    private View translucentBgView;
    private TextView messageText;
    private RelativeLayout adContainer;

    /**
     * Written both by the synchronous return of getAd and by its callback, and destroyed in
     * onDestroy.
     */
    private AdResult adResult;
    /**
     * Set only for the aan and axn channels, when the result's ad object is a Google native ad;
     * the branch then picks the layout by its concrete type.
     */
    private com.google.android.gms.ads.formats.NativeAd nativeAd;

    private int screenWidth;
    private int screenHeight;

    /**
     * Set by the delayed minimum-duration message; together with boostFinished it gates tryShowAd.
     */
    private boolean minDurationElapsed;
    private boolean boostFinished;
    /**
     * Set in finish(); BoostHandler and revealContent check it so nothing more is animated or
     * shown after the screen starts closing.
     */
    private boolean finishing;

    private LayoutInflater inflater;
    private List<RunningAppInfo> apps;

    /**
     * Sum of memory over the selected apps, rebuilt in onGetFinished and scaled to bytes in
     * revealContent.
     */
    private int totalSize;
    /**
     * Taken from the "entry_point" extra, or "Shortcut" when it is absent; it labels every
     * analytics call and decides whether the more-options button works.
     */
    private String entryPoint;

    /**
     * Holds the endless bob first; revealContent cancels it and replaces it with the upward
     * fly-off, and onDestroy cancels whichever one is current.
     */
    private ObjectAnimator translateAnimator;
    private ValueAnimator spinAnimator;

    private View contentView;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
        // Set after super.finish() so any handler message or layout callback that runs later sees
        // it and returns early.
        finishing = true;
        Logger.log(TAG, "finish() ........................");

    }

    /**
     * Holds the activity through a weak reference, so a queued message, including the 6000 ms
     * timer, does not keep the screen object reachable. It returns early when the activity is gone
     * or finishing. Codes 0 to 5 are the scan and boost stages named in the log lines, and
     * MSG_MIN_BOOST_DURATION is the local timer.
     */
    private static final class BoostHandler extends Handler {
        private WeakReference<BoostResultActivity> activityRef;

        public BoostHandler(BoostResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BoostResultActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (activity.finishing) {
                return;
            }

            switch (msg.what) {
                case 0:
                    Logger.log(TAG, "MSG_ON_GET_STARTED");
                    activity.onGetStarted();
                    break;
                case 1:
                    Logger.log(TAG, "MSG_ON_GET_APP");
                    // The payload must be a RunningAppInfo; any other object would fail the cast
                    // here.
                    activity.addApp((RunningAppInfo) msg.obj);
                    break;
                case 2:
                    Logger.log(TAG, "MSG_ON_GET_FINISHED");
                    activity.onGetFinished();
                    break;
                case 3:
                    Logger.log(TAG, "MSG_ON_BOOST_START");
                    activity.onBoostStart();
                    break;
                case 4:
                    Logger.log(TAG, "MSG_ON_BOOST_IN_PROGRESS");
                    // Progress reports are only logged; nothing on screen changes.
                    break;
                case 5:
                    Logger.log(TAG, "MSG_ON_BOOST_FINISHED");
                    // Both completion paths call tryShowAd, and only the second one passes both
                    // checks. If the boost ends at 3 s, the timer at 6 s is what shows the result;
                    // if the boost ends at 8 s, the result shows at 8 s.
                    activity.boostFinished = true;
                    activity.tryShowAd();
                    break;
                case MSG_MIN_BOOST_DURATION:
                    Logger.log(TAG, "MSG_MIN_BOOST_DURATION");
                    activity.minDurationElapsed = true;
                    activity.tryShowAd();
                    break;
            }
        }
    }

    /**
     * Lies outside codes 0 to 5, so the switch tells the timer apart from stage reports.
     */
    private static final int MSG_MIN_BOOST_DURATION = 1000;

    /**
     * In milliseconds: the result cannot appear sooner than 6 s after onCreate.
     */
    private static final int BOOST_MIN_DURATION = 6000;

    private void minBoostDuration() {
        // Sent once, from onCreate; when it arrives it sets minDurationElapsed and tries to show
        // the result.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_MIN_BOOST_DURATION),
                BOOST_MIN_DURATION);
    }

    /**
     * 显示已清理的内存大小
     * @param size  单位为字节
     */
    private void showTotalSize(long size) {
        // Only the first two elements of the split are used, joined with no separator, before the
        // cleared-memory message is appended.
        String [] parts = SizeFormatter.split(size);

        TextAppearanceSpan mainStyleSpan = new TextAppearanceSpan(this, R.style.BoostResultSize);
        TextAppearanceSpan unitStyleSpan = new TextAppearanceSpan(this, R.style.BoostResultText);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int start = ssb.length();
        ssb.append(parts[0] + parts[1]);
        // Each span covers exactly the text appended just before it, so the size takes the
        // BoostResultSize style and the trailing message takes BoostResultText.
        ssb.setSpan(mainStyleSpan, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        start = ssb.length();
        ssb.append(getResources().getString(R.string.ram_have_been_cleared));
        ssb.setSpan(unitStyleSpan, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageText.setText(ssb);
    }

    private void addApp(RunningAppInfo app) {
        // Called once per app message, before the finished message arrives, so onGetFinished sees
        // the whole list.
        apps.add(app);
    }

    private void onGetStarted() {

    }

    private void onGetFinished() {
        // The sum is rebuilt from zero, so only selected apps count. With selected apps of 30000
        // and 21200 and one unselected app, totalSize becomes 51200.
        totalSize = 0;
        for (RunningAppInfo app : apps) {
            if (app.selected) {
                totalSize += app.memory;
            }
        }

        // Hands over the whole list, selected or not, together with the same handler; the engine's
        // boost-stage messages then follow.
        BoostEngine.INSTANCE.boostApps(apps, handler);
    }

    /**
     * 显示 disable_dialog 对话框
     */
    private void showDisableDialog() {
        // Skips showing the dialog fragment while the activity is closing.
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            DisableDialog.newInstance().show(fm, "disable_dialog");
        }
    }

    private void startEntryAnimation() {
        // Scale keyframes run 0.6, then 1.15, then 1.0 over 400 ms with deceleration, giving an
        // overshoot and settle on both the logo and its container.
        ValueAnimator animator = ValueAnimator.ofFloat(0.6F, 1.15F, 1.0F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float s = (float) animation.getAnimatedValue();
                Logger.log(TAG, "onAnimationUpdate:" + s);
                logoImage.setScaleX(s);
                logoImage.setScaleY(s);
                logoContainer.setScaleX(s);
                logoContainer.setScaleY(s);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            // Android calls onAnimationEnd after a cancel too, so the idle loop, and with it the
            // app scan, starts either way, about 400 ms after the first draw.
            public void onAnimationEnd(Animator animation) {
                startIdleAnimation();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(400L);
        animator.start();
    }

    private void startIdleAnimation() {
        // Bobs the logo 0 to 20 to 0 px every 1000 ms, without end until revealContent or
        // onDestroy cancels it.
        translateAnimator = ObjectAnimator.ofFloat(logoImage,
                View.TRANSLATION_Y, 0.0F, 20.0F, 0.0F);
        translateAnimator.setDuration(1000L);
        translateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translateAnimator.start();

        Interpolator interpolator = new LinearInterpolator();

        starCircle.setVisibility(View.VISIBLE);
        spinAnimator = ValueAnimator.ofFloat(0.0F, 360.0F);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float a = (float) animation.getAnimatedValue();
                // Receives the angle negated and as is; with 600 ms per cycle this is one full
                // turn every 0.6 s.
                starCircle.rotate(-a, a);
            }
        });

        spinAnimator.setInterpolator(interpolator);
        spinAnimator.setDuration(600L);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.start();

        // The scan starts only here, so the handler gets no app messages before the entry
        // animation has ended.
        BoostEngine.INSTANCE.scanApps(handler);
    }

    private void onBoostStart() {
    }

    // 最短加速时间已过且加速完成后，才显示广告和结果
    private void tryShowAd() {
        // Both checks must pass; the first of the two completion messages returns here.
        if (!minDurationElapsed) return;
        if (!boostFinished) return;

        Analytics.logEntry(this, entryPoint);

        // The background closes the screen only from this point on, once the result is ready.
        translucentBgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.log(TAG, "click translucentBgView!");
                finish();
            }
        });

        // The return value is used straight after this call; the callback handles an ad delivered
        // through it and replaces whatever the container holds at that moment.
        adResult = AdManager.getLoader(this, AdManager.BOOST_PLACEMENT).getAd(new AdManager.AdCallback() {
            public void onAdLoaded(AdResult adResult) {
                BoostResultActivity.this.adResult = adResult;
                View adView = null;
                if (BoostResultActivity.this.adResult==null) {
                    return;
                }
                // A closing screen gets no ad view inflated.
                if (isFinishing()) {
                    return;
                }

                // The two-image template serves fb and wemob and is left unbound for unmatched
                // channels. View channels use the ad object itself as the view, and appnext, aan
                // and axn inflate their own layouts.
                adView = inflater.inflate(R.layout.layout_ad_two_image,
                        adContainer, false);
                if (BoostResultActivity.this.adResult.channel.equals("fb")) {
                    adView = AdViewBinder.bindFacebook(BoostResultActivity.this.adResult, new FacebookViewHolder(adView));
                } else if (AdChannels.isViewChannel(BoostResultActivity.this.adResult.channel)) {
                    adView = (View) BoostResultActivity.this.adResult.ad;
                } else if (BoostResultActivity.this.adResult.channel.equals("appnext")) {
                    adView = inflater.inflate(R.layout.layout_ad_two_image_appnext, null);
                    adView = AdViewBinder.bindAppnext(BoostResultActivity.this.adResult, new AppnextViewHolder(adView));
                } else if (BoostResultActivity.this.adResult.channel.equals("wemob")) {
                    adView = bindWemobCard(BoostResultActivity.this.adResult, adView);
                } else if(BoostResultActivity.this.adResult.channel.equals("aan") ||
                        BoostResultActivity.this.adResult.channel.equals("axn")) {
                    if (BoostResultActivity.this.adResult.ad!=null && BoostResultActivity.this.adResult.ad instanceof com.google.android.gms.ads.formats.NativeAd) {
                        nativeAd = (com.google.android.gms.ads.formats.NativeAd)BoostResultActivity.this.adResult.ad;
                    }
                    if (nativeAd instanceof NativeAppInstallAd) {
                        //app install ad
                        Logger.log(TAG, "NativeAppInstallAd loaded");
                        adView = inflater.inflate(R.layout.content_ad_top_modoo, null);
                        adView = AdViewBinder.bindAanInstall((NativeAppInstallAd)nativeAd, new AanInstallViewHolder(adView));
                        if (adView!=null) {
                            Analytics.logEvent(BoostResultActivity.this, entryPoint, "loaded_aan");
                        }
                    } else if (nativeAd instanceof NativeContentAd) {
                        //content ad
                        Logger.log(TAG, "NativeContentAd loaded");
                        adView = inflater.inflate(R.layout.content_ad_top_modoo_content, null);
                        adView = AdViewBinder.bindAanContent((NativeContentAd)nativeAd, new AanContentViewHolder(adView));
                        if (adView!=null) {
                            Analytics.logEvent(BoostResultActivity.this, entryPoint, "loaded_aan");
                        }
                    }
                }

                // Cleared first so the container holds at most one ad view.
                adContainer.removeAllViews();
                if (adView != null) {
                    adContainer.addView(adView);
                }

                Logger.log(TAG, "fb ad loaded!");

            }
        });
        // With no ad, or while closing, the result is revealed at once without waiting for a
        // layout pass.
        if (adResult == null || isFinishing()) {
            revealContent();
            return;
        }

        // Same channel dispatch as in the callback, applied to the synchronous result.
        View adView = inflater.inflate(R.layout.layout_ad_two_image,
                adContainer, false);

        if (adResult.channel.equals("fb")) {
            adView = AdViewBinder.bindFacebook(adResult, new FacebookViewHolder(adView));
        }  else if (AdChannels.isViewChannel(adResult.channel)) {
            adView = (View) adResult.ad;
        }  else if (adResult.channel.equals("appnext")) {
            adView = inflater.inflate(R.layout.layout_ad_two_image_appnext, null);
            adView = AdViewBinder.bindAppnext(adResult, new AppnextViewHolder(adView));
        }  else if (adResult.channel.equals("wemob")) {
            adView = bindWemobCard(adResult, adView);
        } else if(adResult.channel.equals("aan") ||
                adResult.channel.equals("axn")) {
            if (adResult.ad!=null && adResult.ad instanceof com.google.android.gms.ads.formats.NativeAd) {
                nativeAd = (com.google.android.gms.ads.formats.NativeAd)adResult.ad;
            }
            if (nativeAd instanceof NativeAppInstallAd) {
                //app install ad
                Logger.log(TAG, "NativeAppInstallAd loaded");
                adView = inflater.inflate(R.layout.content_ad_top_modoo, null);
                adView = AdViewBinder.bindAanInstall((NativeAppInstallAd)nativeAd, new AanInstallViewHolder(adView));
                if (adView!=null) {
                    Analytics.logEvent(BoostResultActivity.this, entryPoint, "loaded_aan");
                }
            } else if (nativeAd instanceof NativeContentAd) {
                //content ad
                Logger.log(TAG, "NativeContentAd loaded");
                adView = inflater.inflate(R.layout.content_ad_top_modoo_content, null);
                adView = AdViewBinder.bindAanContent((NativeContentAd)nativeAd, new AanContentViewHolder(adView));
                if (adView!=null) {
                    Analytics.logEvent(BoostResultActivity.this, entryPoint, "loaded_aan");
                }
            }
        }

        adContainer.removeAllViews();

        // The reveal waits for the next layout pass so revealView and logoContainer have measured
        // sizes for the circle math. It is registered before addView so the layout caused by
        // adding the ad triggers it, and it removes itself so the reveal runs once.
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                revealContent();

            }
        });
        if (adView != null) {
            adContainer.addView(adView);
        }

        Logger.log(TAG, "fb ad loaded!");
    }

    private View bindWemobCard(AdResult adResult, View adView) {
        Logger.log(TAG, "bindWemobNativeCard()...");

        // Looks up views by their ids in the two-image template that both callers pass in.
        AspectRatioImageView cover = (AspectRatioImageView) adView.findViewById(R.id.covers);
        ImageView icon = (ImageView) adView.findViewById(R.id.icon);
        TextView title = (TextView) adView.findViewById(R.id.title);
        TextView description = (TextView) adView.findViewById(R.id.description);
        AppCompatButton callToAction = (AppCompatButton) adView.findViewById(R.id.calltoaction);

        NativeAd ad = null;
        // instanceof is false for null, so a missing ad leaves ad null and the template unbound.
        if (adResult != null && adResult.ad instanceof NativeAd) {
            ad = (NativeAd) adResult.ad;
        }

        if (ad != null) {
            Logger.log(TAG, "bindAd... show native");

            adView.setVisibility(View.VISIBLE);

            title.setText(ad.getAdTitle());
            description.setText(ad.getAdBody());
            callToAction.setText(R.string.try_it);

            cover.setVisibility(View.VISIBLE);
            // Any exception while loading the images is swallowed, so the title, body and button
            // stay bound.
            try {
                Glide.with(this).load(Uri.parse(ad.getCoverUrl())).into(cover);
                Glide.with(this).load(Uri.parse(ad.getIconUrl())).into(icon);
            } catch (Exception e) {

            }

            // The extra settings decide the clickable area: all five views, or only the
            // call-to-action button.
            if (AdUtil.isFullAreaClickable(adResult.extra) && adView != null) {
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(title);
                clickableViews.add(cover);
                clickableViews.add(icon);
                clickableViews.add(description);
                clickableViews.add(callToAction);
                ad.registerViewForInteraction(adView, clickableViews);
            } else {
                ad.registerViewForInteraction(callToAction);
            }
        }

        // The same view is returned whether or not an ad was bound to it.
        return adView;

    }

    private void revealContent() {
        // Nothing is animated once finish() has run.
        if (finishing) {
            return;
        }
        try {
            spinAnimator.cancel();

            Animator revealAnimator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int w = revealView.getMeasuredWidth();
                int h = revealView.getMeasuredHeight();
                int logoContainerHeight = logoContainer.getMeasuredHeight();
                int cx = w / 2;
                // The circle centre is horizontally centred and sits half the logo-container
                // height above the reveal view's bottom. With w 1080, h 1600 and a 400 px
                // container, the circle grows from (540, 1400) with radius 200 to radius 1600.
                int cy = -logoContainerHeight / 2 + h;
                int radius = Math.max(w, h);

                revealAnimator = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, logoContainerHeight / 2, radius);
            } else {
                // Below Lollipop there is no circular reveal, so the panel fades in from alpha 0
                // to 1 instead.
                revealAnimator = ObjectAnimator.ofFloat(revealView, View.ALPHA, 0.0F, 1.0F);
            }

            revealAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationStart(Animator animation) {
                    revealView.setPivotX(0.0F);
                    // The panel is hidden from onCreate and becomes visible only when the reveal
                    // actually starts, after the 60 ms delay.
                    revealView.setVisibility(View.VISIBLE);
                }
            });
            revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            revealAnimator.setDuration(400L);
            revealAnimator.setStartDelay(60L);
            revealAnimator.start();

            if (translateAnimator.isRunning()) {
                translateAnimator.cancel();
            }
            // Moves the logo up by the full screen height over 400 ms, accelerating, so it leaves
            // the screen as the panel appears.
            translateAnimator = ObjectAnimator.ofFloat(logoImage, View.TRANSLATION_Y, 0.0F, -screenHeight);
            translateAnimator.setInterpolator(new AccelerateInterpolator());
            translateAnimator.setDuration(400L);
            translateAnimator.start();

            // The container is hidden at once, while the logo image flies off on its own.
            logoContainer.setVisibility(View.INVISIBLE);

            // totalSize counts units of 1024 bytes: 51200 becomes 52,428,800 bytes. The product
            // is a long, so totals of 2 GB and more stay positive.
            showTotalSize(totalSize * 1024L);
        } catch (Exception e) {

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the boost placement that onCreate preloaded.
        AdManager.release(this, AdManager.BOOST_PLACEMENT);

        if (adResult != null) {
            adResult.destroy();
        }
        // The idle animators repeat without end, so they are stopped with the screen.
        if (translateAnimator != null) {
            translateAnimator.cancel();
        }
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, like the matching call in finish().
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boost_result_activity);

        inflater = LayoutInflater.from(this);

        DisplayMetrics dm = new DisplayMetrics();
        // screenHeight sets how far the logo flies up in revealContent.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        contentView = findViewById(android.R.id.content);
        // Starts the entry animation on the first frame. The listener removes itself so this runs
        // once, and it returns true so that frame is drawn.
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                startEntryAnimation();

                return true;
            }
        });

        adContainer = (RelativeLayout) findViewById(R.id.ad_container);

        messageText = (TextView) findViewById(R.id.message);

        translucentBgView = findViewById(R.id.translucent_bg);
        logoImage = (ImageView) findViewById(R.id.logoImage);
        logoContainer = (RelativeLayout) findViewById(R.id.logo_container);
        revealView = findViewById(R.id.reveal);
        // Stays hidden until revealContent. The empty click listener makes it consume taps, so
        // touches on the result panel do not reach the views beneath it.
        revealView.setVisibility(View.INVISIBLE);
        revealView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        starCircle = (StarCircleView) findViewById(R.id.starCircle);
        starCircle.setVisibility(View.INVISIBLE);

        boolean isAdEnabled = ConfigUtil.isAdEnabled(this);


        AdManager.getLoader(this, AdManager.BOOST_PLACEMENT).preload(this, isAdEnabled, com.google.android.gms.ads.d.e);

        handler = new BoostHandler(this);

        // The timer is sent before the flags are reset below, which is harmless because it is
        // delivered at least 6000 ms later on this same thread.
        minBoostDuration();

        minDurationElapsed = false;
        boostFinished = false;
        finishing = false;

        // Created once; addApp appends to this list.
        if (apps == null) {
            apps = new ArrayList<>();
        }

        SettingsStore ss = new SettingsStore(LitePalApplication.getContext());
        // Every opening of this screen is recorded as a boost.
        ss.recordBoost();

        BoostManager.getInstance().refresh();

        Intent data = getIntent();
        if (data != null && data.hasExtra("entry_point")) {
            entryPoint = data.getStringExtra("entry_point");
            Analytics.logStart(this, entryPoint);
        } else {
            entryPoint = "Shortcut";
            Analytics.logStart(this, entryPoint);
            // On the shortcut path, a pending auto boost is cleared and its last time is set to
            // now minus half the configured interval; with a 3,600,000 ms interval it is stored as
            // 1,800,000 ms in the past.
            if (ss.isAutoBoostPending()) {
                Analytics.logSimple("FBA Postpone");
                long interval = AutoBoostConfigure.getCurrentConfigure().interval / 2;
                ss.setLastAutoBoostTime(System.currentTimeMillis() - interval);
                ss.setAutoBoostPending(false);
            }
        }

        // Shortcut launches hide the more-options button; other entries get a popup menu on it.
        if (entryPoint.equals("Shortcut")) {
            findViewById(R.id.more_option).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.more_option).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PopupMenu popupMenu = new PopupMenu(BoostResultActivity.this, view);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            switch (menuItem.getItemId()) {

                                // Only the autoboost item has an action, showing the disable
                                // dialog; the handler returns false for every item.
                                case R.id.autoboost:

                                    showDisableDialog();

                                    break;
                            }

                            return false;
                        }
                    });

                    MenuInflater menuInflater = popupMenu.getMenuInflater();

                    menuInflater.inflate(R.menu.menu2, popupMenu.getMenu());

                    popupMenu.show();
                }
            });
        }

        final View closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores repeated taps while the screen is already closing.
                if (BoostResultActivity.this.isFinishing()) {
                    return;
                }
                BoostResultActivity.this.finish();
            }
        });
    }
}
