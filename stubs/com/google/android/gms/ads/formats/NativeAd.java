package com.google.android.gms.ads.formats;

/**
 * Stand-in for the outside ad library's native ad: the texts an ad view shows. No ad is served
 * here, so nothing makes one.
 */
public abstract class NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();
}
