package com.google.android.gms.ads.formats;

/**
 * Stand-in for the outside ad library's content native ad.
 */
public abstract class NativeContentAd extends NativeAd {
}
