/*
 * bindFacebook, bindAppnext and bindBanner touch no view: they return the holder's root when a
 * result is given and null when it is not. The NativeAppInstallAd and NativeContentAd binders
 * share bindGms, which copies headline, body and call-to-action text into the holder's three
 * views. bindWemob copies title and body, then passes the call-to-action view to the ad's
 * registerViewForInteraction and leaves that view's text as it is.
 */
package com.valrinix.nvxrb.ui.view.ad;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.pmgn.qwhtu.ad.AdResult;
import com.valrinix.nvxrb.ui.view.ad.holder.AanContentViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.AanInstallViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.AdViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.AppnextViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.BannerViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.FacebookViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.WemobViewHolder;

/**
 * Fills an ad layout's views from what the ad offers and returns the layout's root view. Results
 * of the networks that have no ad type here (fb, appnext, banner) offer nothing to fill.
 */
public final class AdViewBinder {
    private AdViewBinder() {
    }

    public static View bindFacebook(AdResult result, FacebookViewHolder holder) {
        return result == null ? null : holder.root;
    }

    public static View bindAppnext(AdResult result, AppnextViewHolder holder) {
        return result == null ? null : holder.root;
    }

    public static View bindBanner(AdResult result, BannerViewHolder holder) {
        return result == null ? null : holder.root;
    }

    public static View bindAanInstall(NativeAppInstallAd ad, AanInstallViewHolder holder) {
        return bindGms(ad, holder);
    }

    public static View bindAanContent(NativeContentAd ad, AanContentViewHolder holder) {
        return bindGms(ad, holder);
    }

    public static View bindWemob(AdResult result, WemobViewHolder holder) {
        // Unlike the other binders, a missing result or an ad that is not a com.wemob.ads.NativeAd
        // still returns the root, with its views left unfilled.
        if (result == null || !(result.ad instanceof com.wemob.ads.NativeAd)) {
            return holder.root;
        }
        com.wemob.ads.NativeAd ad = (com.wemob.ads.NativeAd) result.ad;
        holder.title.setText(ad.getAdTitle());
        holder.description.setText(ad.getAdBody());
        ad.registerViewForInteraction(holder.callToAction);
        return holder.root;
    }

    private static View bindGms(NativeAd ad, AdViewHolder holder) {
        // A null ad returns null and leaves the views untouched.
        if (ad == null) {
            return null;
        }
        holder.title.setText(ad.getHeadline());
        holder.description.setText(ad.getBody());
        holder.callToAction.setText(ad.getCallToAction());
        return holder.root;
    }
}
