package com.google.android.gms.ads.formats;

/**
 * Stand-in for the outside ad library's app-install native ad.
 */
public abstract class NativeAppInstallAd extends NativeAd {
}
